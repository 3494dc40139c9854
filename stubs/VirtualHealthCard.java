/*
 * Stand-in for an eGK in a card reader. There is no real reader or card here: the reader is
 * pcscd's virtual reader driver vpcd (Debian's vsmartcard-vpcd), and this program is the card.
 * It connects to vpcd over TCP and answers the commands of evterix.apdu.eGKCommands from card
 * files that it builds from two XML files.
 *
 *     java stubs/VirtualHealthCard.java <personal-data.xml> <insurance-data.xml> [host] [port]
 *
 * host and port of vpcd default to localhost 35963 (its first reader, "Virtual PCD 00 00").
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class VirtualHealthCard {

    // TS 3B, T0 80, TD1 80, TD2 01 (T=1), TCK 01
    private static final byte[] ATR = {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    private static final byte[] HEALTH_CARE_AID = {(byte) 0xD2, 0x76, 0x00, 0x00, 0x01, 0x02};

    // vpcd's control messages, each one byte long
    private static final int POWER_OFF = 0, POWER_ON = 1, RESET = 2, GET_ATR = 4;

    private final Map<Integer, byte[]> filesByShortId;
    private byte[] currentFile = new byte[0];

    VirtualHealthCard(byte[] personalDataXml, byte[] insuranceDataXml) throws IOException {
        byte[] pd = gzip(personalDataXml);
        byte[] vd = gzip(insuranceDataXml);
        // EF.PD: the length of the data, then the data
        ByteArrayOutputStream personalFile = new ByteArrayOutputStream();
        personalFile.write(new byte[] {(byte) (pd.length >> 8), (byte) pd.length});
        personalFile.write(pd);
        // EF.VD: start and inclusive end offset of the insurance data, then of the protected
        // data (none here), then the insurance data
        int end = 8 + vd.length - 1;
        ByteArrayOutputStream insuranceFile = new ByteArrayOutputStream();
        insuranceFile.write(new byte[] {0, 8, (byte) (end >> 8), (byte) end, 0, 0, 0, 0});
        insuranceFile.write(vd);
        filesByShortId = Map.of(1, personalFile.toByteArray(), 2, insuranceFile.toByteArray());
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** Answers a control message; only the ATR request has an answer. */
    byte[] control(int message) {
        if (message == POWER_ON || message == POWER_OFF || message == RESET)
            currentFile = new byte[0];
        return message == GET_ATR ? ATR : null;
    }

    /** Answers a command APDU with its response data and status word. */
    byte[] process(byte[] apdu) {
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        // SELECT ignores P1 and P2 and takes the data as an application name; an ISO 7816-4 card
        // reads P1 to tell a name from a file identifier.
        if (ins == 0xA4) {
            byte[] aid = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
            if (!Arrays.equals(aid, HEALTH_CARE_AID))
                return status(0x6A82);
            currentFile = new byte[0];
            return status(0x9000);
        }
        // Only SELECT and READ BINARY are answered here; a real eGK also accepts others, such as
        // VERIFY.
        if (ins != 0xB0)
            return status(0x6D00);
        int offset = (p1 << 8) | p2;
        if ((p1 & 0x80) != 0) {
            // P1 names the file by its short id, P2 is the offset in it
            byte[] file = filesByShortId.get(p1 & 0x1F);
            if (file == null)
                return status(0x6A82);
            currentFile = file;
            offset = p2;
        }
        if (offset >= currentFile.length)
            return status(0x6B00);
        int le = apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 256;
        int end = Math.min(offset + le, currentFile.length);
        byte[] response = Arrays.copyOfRange(currentFile, offset, end + 2);
        // 6282: the file ended before Le bytes
        int sw = end - offset < le ? 0x6282 : 0x9000;
        response[end - offset] = (byte) (sw >> 8);
        response[end - offset + 1] = (byte) sw;
        return response;
    }

    private static byte[] status(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    public static void main(String[] args) throws IOException {
        VirtualHealthCard card = new VirtualHealthCard(
                Files.readAllBytes(Path.of(args[0])), Files.readAllBytes(Path.of(args[1])));
        String host = args.length > 2 ? args[2] : "localhost";
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 35963;
        try (Socket socket = new Socket(host, port)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            System.out.println("Card connected to vpcd at " + host + ":" + port);
            // Each message is a 2-byte big-endian length and then its bytes; vpcd closing the
            // connection ends the card
            while (true) {
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                byte[] answer = message.length == 1 ? card.control(message[0]) : card.process(message);
                if (answer != null) {
                    out.writeShort(answer.length);
                    out.write(answer);
                    out.flush();
                }
            }
        }
    }
}

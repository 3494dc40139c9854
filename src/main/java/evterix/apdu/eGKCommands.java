package evterix.apdu;

/**
 * The eGK's command APDUs; each instance holds the bytes of one command.
 */
public class eGKCommands {

    /** SELECT of the health care application by its AID D2 76 00 00 01 02. */
    public static final eGKCommands selectHealthCardCommand =
            new eGKCommands(0x00, 0xA4, 0x04, 0x0C, 0x06, 0xD2, 0x76, 0x00, 0x00, 0x01, 0x02);

    /** READ BINARY of the first 2 bytes of EF.PD (short file id 1): the length of the data. */
    public static final eGKCommands selectPersonalDataCommand =
            new eGKCommands(0x00, 0xB0, 0x81, 0x00, 0x02);

    /** READ BINARY of the first 8 bytes of EF.VD (short file id 2): the offsets of the data. */
    public static final eGKCommands selectInsuranceDataCommand =
            new eGKCommands(0x00, 0xB0, 0x82, 0x00, 0x08);

    private final byte[] apdu;

    /**
     * Only the low 8 bits of each value are kept, so each value must be 0 to 255.
     */
    private eGKCommands(final int... bytes) {
        apdu = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            apdu[i] = (byte) bytes[i];
    }

    /**
     * READ BINARY in the current file; the position (below 0x8000) goes high byte first into
     * P1 P2, the length (at most 255) into Le.
     */
    public static eGKCommands selectReadSequenceCommand(final int position, final int length) {
        // For example, position 300 and length 255 give 00 B0 01 2C FF. A set high bit in P1 would
        // mean short file id addressing, as in the constants above.
        return new eGKCommands(0x00, 0xB0, position >> 8, position & 0xFF, length);
    }

    public byte[] getApduAsByteArray() {
        // Returns a copy, so callers can't change the shared constants.
        return apdu.clone();
    }
}

package evterix.utils;

import evterix.exceptions.DecompressingException;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Decodes card file bytes into XML text.
 */
public class XMLUtils {

    /**
     * The card's XML declares ISO-8859-15, so the bytes are read in that encoding.
     */
    private static final Charset CARD_ENCODING = Charset.forName("ISO-8859-15");

    /**
     * Turns card file bytes into XML text; with decompress set they are GZIP data and are
     * unpacked first.
     */
    public static String convertByteToXML(byte[] byteData, boolean decompress) throws
            DecompressingException {
        // Without decompress, the input array itself is decoded.
        byte[] xmlData = byteData;
        if (decompress) {
            try {
                xmlData = ZIPUtils.decompress(byteData);
            } catch (IOException e) {
                // This exception carries code 1007, as the tests expect.
                throw new DecompressingException("Card data is not valid GZIP", e.getMessage(), e);
            }
        }
        return new String(xmlData, CARD_ENCODING);
    }
}

/*
 * Fully decompresses a gzip byte array in memory, copying through a 32-byte buffer until read
 * returns no more bytes; malformed input surfaces as an IOException from GZIPInputStream.
 */
package evterix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ZIPUtils {

    public static byte[] decompress(byte[] inputBytes) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(inputBytes);
        byte[] buffer = new byte[32];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (GZIPInputStream gzipper = new GZIPInputStream(input)) {
            int len;
            while ((len = gzipper.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        }

        output.close();

        return output.toByteArray();
    }
}

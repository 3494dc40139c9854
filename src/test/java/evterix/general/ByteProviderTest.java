/*
 * Drives ByteProvider's reading of the two card files through an in-memory subclass. Each select
 * method makes one array the current file and returns that file's header, and each read slices the
 * current file and logs its length. The tests can then check both the data returned and how it was
 * split into reads.
 */
package evterix.general;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ByteProviderTest {

    /** Serves the card's two files from byte arrays and records the length of each read. */
    static class ArrayByteProvider extends ByteProvider {
        final byte[] personalFile;
        final byte[] insuranceFile;
        byte[] currentFile;
        final List<Integer> readLengths = new ArrayList<>();

        ArrayByteProvider(byte[] personalFile, byte[] insuranceFile) {
            this.personalFile = personalFile;
            this.insuranceFile = insuranceFile;
        }

        @Override protected void connect() { }
        @Override protected byte[] selectHealthCardFile() { return new byte[0]; }

        @Override protected byte[] selectPersonalDataFile() {
            currentFile = personalFile;
            return Arrays.copyOf(personalFile, 2);
        }

        @Override protected byte[] selectInsuranceDataFile() {
            currentFile = insuranceFile;
            return Arrays.copyOf(insuranceFile, 8);
        }

        @Override protected byte[] readDataFromTo(int position, int length) {
            readLengths.add(length);
            // Arrays.copyOfRange pads with zeros when a read runs past the end of the file.
            return Arrays.copyOfRange(currentFile, position, position + length);
        }
    }

    /**
     * The bytes count up from first and wrap past 255 through the cast, so a slice shifted by a
     * few positions shows up as wrong bytes.
     */
    private static byte[] filled(int length, int first) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (first + i);
        return bytes;
    }

    @Test
    void personalDataLongerThanOneReadComesInChunksOfAtMost255() throws Exception {
        byte[] data = filled(600, 7);
        byte[] file = new byte[2 + data.length];
        // 0x0258 is 600, the data length, stored high byte first.
        file[0] = 0x02;
        file[1] = 0x58;
        System.arraycopy(data, 0, file, 2, data.length);
        // There is no insurance file here, so selecting it would fail in Arrays.copyOf on null.
        ArrayByteProvider provider = new ArrayByteProvider(file, null);

        assertArrayEquals(data, provider.providePersonalData());
        // The 600 bytes split into reads of 255 + 255 + 90.
        assertEquals(List.of(255, 255, 90), provider.readLengths);
    }

    @Test
    void insuranceDataIsTheInclusiveRangeOfTheHeader() throws Exception {
        byte[] file = filled(30, 0);
        // start 0x0008, end 0x0011 inclusive: 10 bytes; then protected data offsets
        byte[] header = {0x00, 0x08, 0x00, 0x11, 0x00, 0x00, 0x00, 0x00};
        System.arraycopy(header, 0, file, 0, header.length);
        ArrayByteProvider provider = new ArrayByteProvider(null, file);

        // The end offset is inclusive, so the exclusive end for the copy is 0x11 + 1 = 18.
        assertArrayEquals(Arrays.copyOfRange(file, 8, 18), provider.provideInsuranceData());
    }
}

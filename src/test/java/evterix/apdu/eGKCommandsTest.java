/*
 * Checks the bytes of a READ BINARY command built from a position and a length.
 */
package evterix.apdu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class eGKCommandsTest {

    @Test
    void readCommandPutsThePositionHighByteFirstIntoP1P2() {
        // 300 is 0x012C, giving P1 01 and P2 2C, and Le 255 is 0xFF.
        byte[] expected = {0x00, (byte) 0xB0, 0x01, 0x2C, (byte) 0xFF};
        assertArrayEquals(expected, eGKCommands.selectReadSequenceCommand(300, 255).getApduAsByteArray());
    }
}

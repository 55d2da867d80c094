package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArraysTest {
    @Test
    public void hexRoundTripKeepsLeadingZerosAndNegativeBytes() {
        byte[] bytes = {0x0a, (byte) 0xff, 0x00, 0x7f};
        assertEquals("0aff007f", ByteArrays.toHex(bytes));
        assertArrayEquals(bytes, ByteArrays.fromHex("0AFF007F"));
    }

    @Test
    public void bigAndLittleEndianWritesReadBack() {
        assertEquals(0x12345678, ByteArrays.readIntBE(ByteArrays.intToBytesBE(0x12345678), 0));
        assertEquals(0x12345678, ByteArrays.readIntLE(ByteArrays.intToBytesLE(0x12345678), 0));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, ByteArrays.intToBytesBE(0x12345678));
        assertEquals(-2L, ByteArrays.readLongBE(ByteArrays.longToBytesBE(-2L), 0));
    }
}

package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteWriterTest {
    @Test
    public void writeInsertRemoveAndRange() {
        ByteWriter writer = new ByteWriter();
        writer.write((byte) 1);
        writer.write(new byte[] {4, 5});
        writer.insert(1, new byte[] {2, 3});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, writer.toByteArray());
        assertArrayEquals(new byte[] {3, 4}, writer.getRange(2, 2));
        writer.remove(0, 2);
        writer.writeAt(2, new byte[] {9, 9});
        assertArrayEquals(new byte[] {3, 4, 9, 9}, writer.toByteArray());
        assertEquals(4, writer.size());
    }

    @Test
    public void growsPastItsInitialCapacity() {
        ByteWriter writer = new ByteWriter(new byte[] {7});
        for (int i = 0; i < 200; i++) {
            writer.write((byte) i);
        }
        assertEquals(201, writer.size());
        assertEquals(7, writer.toByteArray()[0]);
        assertEquals((byte) 199, writer.toByteArray()[200]);
    }
}

package app.chat;

import java.util.Arrays;

/**
 * A growable byte buffer, the write side of ByteReader. Indexes count from the first byte held.
 */
public class ByteWriter {

	private byte[] buffer;
	private int count;

	public ByteWriter() {
		buffer = new byte[64];
	}

	public ByteWriter(byte[] bytes) {
		buffer = Arrays.copyOf(bytes, Math.max(64, bytes.length));
		count = bytes.length;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > buffer.length) {
			buffer = Arrays.copyOf(buffer, Math.max(capacity, buffer.length * 2));
		}
	}

	public int size() {
		return count;
	}

	public void write(byte b) {
		ensureCapacity(count + 1);
		buffer[count++] = b;
	}

	public void write(byte[] bytes) {
		insert(count, bytes);
	}

	/** Puts bytes in at index, moving the bytes from index on back. */
	public void insert(int index, byte[] bytes) {
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + count);
		}
		ensureCapacity(count + bytes.length);
		System.arraycopy(buffer, index, buffer, index + bytes.length, count - index);
		System.arraycopy(bytes, 0, buffer, index, bytes.length);
		count += bytes.length;
	}

	/** Overwrites from index on, growing the buffer where bytes run past its end. */
	public void writeAt(int index, byte[] bytes) {
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + count);
		}
		ensureCapacity(index + bytes.length);
		System.arraycopy(bytes, 0, buffer, index, bytes.length);
		count = Math.max(count, index + bytes.length);
	}

	/** Drops length bytes from index on. */
	public void remove(int index, int length) {
		if (index < 0 || length < 0 || index + length > count) {
			throw new IndexOutOfBoundsException("index " + index + ", length " + length + ", size " + count);
		}
		System.arraycopy(buffer, index + length, buffer, index, count - index - length);
		count -= length;
	}

	/** A copy of length bytes from index on. */
	public byte[] getRange(int index, int length) {
		if (index < 0 || length < 0 || index + length > count) {
			throw new IndexOutOfBoundsException("index " + index + ", length " + length + ", size " + count);
		}
		return Arrays.copyOfRange(buffer, index, index + length);
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buffer, count);
	}
}

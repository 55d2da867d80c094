package app.chat;

/**
 * Big-endian (network order) integer reads and writes on byte arrays.
 */
public final class ByteUtil {

	private ByteUtil() {
	}

	public static byte getByte(byte[] bytes, int offset) {
		return bytes[offset];
	}

	public static void setByte(int value, byte[] bytes, int offset) {
		bytes[offset] = (byte) value;
	}

	public static int readUint16(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	public static int readUint24(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 16) | ((bytes[offset + 1] & 0xFF) << 8) | (bytes[offset + 2] & 0xFF);
	}

	public static long readUint32(byte[] bytes, int offset) {
		return ((long) (bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}

	public static void writeUint16(int value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 8);
		bytes[offset + 1] = (byte) value;
	}

	public static void writeUint32(long value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;
	}

	/** The next length bytes of reader (fewer when it runs out). */
	public static byte[] readBytes(int length, ByteReader reader) {
		byte[] bytes = new byte[length];
		int read = reader.read(bytes, 0, length);
		return read == length ? bytes : ByteArrays.copyRange(bytes, 0, read);
	}
}

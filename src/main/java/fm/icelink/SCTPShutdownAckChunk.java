/*
 * Serializes and parses the shutdown-ack chunk, which is only a four-byte header of type, zero
 * flags and length. Parsing ignores the buffer and reports four bytes read. The constructor marks
 * the chunk as not bundleable with data and SACK chunks.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

class SCTPShutdownAckChunk extends SCTPControlChunk
{
	public static byte[] getBytes(SCTPShutdownAckChunk chunk)
	{
		ByteWriter writer = new ByteWriter();
		writer.write((byte)chunk.getType());
		writer.write((byte)0); // flags
		writer.insert(2, ByteArrays.intToShortBytesLE(4)); // length
		// omit params

		return writer.toByteArray();
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static fm.icelink.SCTPShutdownAckChunk parseBytes(
		byte[] buffer,
		ValueHolder lengthRead)
	{
		lengthRead.setValue(4); // minimum length of ShutdownAck.

		SCTPShutdownAckChunk shutdownAckChunk = new SCTPShutdownAckChunk();
		return shutdownAckChunk;
	}

	public SCTPShutdownAckChunk()
	{
		super.setCanBundleWithDataAndSACKChunks(false);

		_chunkType = SCTPChunkType.getShutdownAck();

		super.setUnrecognized(false);
	}
}

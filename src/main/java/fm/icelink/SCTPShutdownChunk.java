/*
 * Serializes and parses the shutdown chunk as eight bytes: type, zero flags, a fixed length of 8,
 * and the cumulative TSN ack in four bytes at offset 4. The ack is held in a long read from those
 * four bytes. On a parse failure the method returns null and reports zero length read.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

class SCTPShutdownChunk extends SCTPControlChunk
{
	private long _cumulativeTSNAck;

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPShutdownChunk chunk)
	{
		ByteWriter writer = new ByteWriter();
		writer.write((byte)chunk.getType());
		writer.write((byte)0); // flags
		writer.write(ByteArrays.intToShortBytesLE(8)); // length
		writer.write(ByteArrays.longToIntBytesLE(chunk.getCumulativeTSNAck()));
		// omit params

		return writer.toByteArray();
	}

	public long getCumulativeTSNAck()
	{
		return _cumulativeTSNAck;
	}

	public static fm.icelink.SCTPShutdownChunk parseBytes(
		byte[] buffer,
		ValueHolder lengthRead)
	{
		try
		{
			// The length is set before the read, so a failed read has to reset it to zero in the
			// catch.
			lengthRead.setValue(8); // minimum length of Shutdown.

			long cumulativeTSNAck = ByteArrays.readIntAsLongLE(buffer, 4);
			SCTPShutdownChunk shutdownChunk = new SCTPShutdownChunk(cumulativeTSNAck);

			return shutdownChunk;
		}
		catch (Exception ex)
		{
			lengthRead.setValue(0);
			return null;
		}
	}

	public SCTPShutdownChunk(long cumulativeTSNAck)
	{
		_chunkType = SCTPChunkType.getShutdown();

		setCumulativeTSNAck(cumulativeTSNAck);

		super.setCanBundleWithDataAndSACKChunks(false);

		super.setUnrecognized(false);
	}

	public void setCumulativeTSNAck(long value)
	{
		_cumulativeTSNAck = value;
	}
}

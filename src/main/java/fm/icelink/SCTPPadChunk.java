/*
 * Builds and parses a padding chunk: a four-byte header of type, zero flags and two-byte length,
 * followed by zero bytes. The constructor rejects any length that is not a multiple of four from 4
 * to 65532. Parsing turns that rejection into a null result with zero length read.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

class SCTPPadChunk extends SCTPChunk
{
	private int __length = 4;

	public static byte[] getBytes(SCTPPadChunk chunk)
	{
		ByteWriter writer = new ByteWriter();
		writer.write((byte)chunk.getType());
		writer.write((byte)0); // flags.
		writer.write(ByteArrays.intToShortBytesLE(chunk.__length));
	
		// A length of 12 gives 8 body bytes, written as two blocks of four zeros.
		int totalBytes = chunk.__length - 4;	// Subtract header size
		byte[] bodyBytes = new byte[4]; // 0, 0, 0, 0 for padding
		while (totalBytes > 0)
		{
			writer.write(bodyBytes);
			totalBytes -= 4;
		}

		return writer.toByteArray();
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static fm.icelink.SCTPPadChunk parseBytes(
		byte[] buffer,
		ValueHolder lengthRead)
	{
		try
		{
			int length = ByteArrays.readShortAsIntLE(buffer, 2);
			lengthRead.setValue(length);

			SCTPPadChunk chunk = new SCTPPadChunk(length);
			return chunk;
		}
		catch (Exception ex)
		{
			lengthRead.setValue(0);
			return null;
		}
	}

	public SCTPPadChunk(int length)
		throws Exception
	{
		if (length <= 3 || length >= 65536 || (length % 4 != 0))
		{
			throw new Exception("Valid padding chunk size is between 4 and 65536 bytes");
		}

		__length = length;

		super.setUnrecognized(false);

		_chunkType = SCTPChunkType.getPad();
	}
}

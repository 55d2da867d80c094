/*
 * Serializes and parses the out-of-resource error cause as a four-byte header of cause code and
 * cause length, with no body. Parsing reads nothing from the buffer and always reports four bytes
 * consumed.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.ValueHolder;
import app.chat.LogDispatcher;

class SCTPOutOfResource extends SCTPErrorCause
{
	public static byte[] getBytes(SCTPOutOfResource error)
	{
		ByteWriter writer = new ByteWriter();
		writer.write(ByteArrays.intToShortBytesLE(error._causeCode)); // cause code
		writer.write(ByteArrays.intToShortBytesLE(4)); // cause length
		// omit cause-info

		LogDispatcher.info("SCTP Error: out of resource.");

		return writer.toByteArray();
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static fm.icelink.SCTPOutOfResource parseBytes(
		byte[] buffer,
		ValueHolder lengthRead)
	{
		lengthRead.setValue(4); // cause code + cause length

		SCTPOutOfResource error = new SCTPOutOfResource();
		return error;
	}

	public SCTPOutOfResource()
	{
		// Cause code 4 is the value getBytes writes as the first field.
		_causeCode = 4;
	}
}

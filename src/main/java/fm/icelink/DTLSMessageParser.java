/*
 * Inspects and slices raw buffers of DTLS records, each a 13-byte header followed by a payload
 * whose size sits in the header's last two bytes. isDTLS walks consecutive records to decide
 * whether a buffer holds only whole records, splitBytesIntoDTLSMessages cuts a buffer into them,
 * and the other helpers test or strip a single record.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.Holder;

@SuppressWarnings("all")
class DTLSMessageParser
{
	/**
	 * Record header size in bytes, set to 13 in the static initializer and used as both the
	 * minimum record length and the payload offset.
	 */
	public static int _headerLength;

	public static byte[] getChangeCipherSpecData(byte[] data)
	{
		byte changeCipherSpec = DTLSMessageContentType.getChangeCipherSpec();
		// Only the first byte is checked, and the same array is returned unchanged; an empty array
		// throws on data[0].
		if ((data[0] == changeCipherSpec))
		{
			return data;
		}

		return null;
	}

	public static byte[] getFinishedData(byte[] data)
	{
		byte handshake = DTLSMessageContentType.getHandshake();
		if ((data[0] == handshake))
		{
			return data;
		}

		return null;
	}

	public static boolean isDTLS(byte[] data, int offset)
	{
		// A full header must exist at offset, which also keeps the reads at offset+11 and
		// offset+12 in bounds.
		if (ArrayHelper.length(data) < (_headerLength + offset))
		{
			return false;
		}

		if (!DTLSMessageContentType.isDTLSMessageContentType(data[offset]))
		{
			return false;
		}

		if (!isValidDTLSVersion(data[offset + 1], data[offset + 2]))
		{
			return false;
		}

		// the record length field sits at offset 11 of the record header
		int dtlsMessageLength = ByteArrays.readShortAsIntLE(data, offset + 11) + _headerLength;
		// A length field of 4 gives a 17-byte record; a 30-byte buffer then recurses at offset 17,
		// where a length field of 0 ends exactly at 30 and returns true.
		if (ArrayHelper.length(data) == offset + dtlsMessageLength)
		{
			return true;
		}
		else if (ArrayHelper.length(data) > offset + dtlsMessageLength)
		{
			return isDTLS(data, offset + dtlsMessageLength);
		}

		return false;
	}

	public static boolean isDTLS(byte[] data)
	{
		return DTLSMessageParser.isDTLS(data, 0);
	}

	private static boolean isValidDTLSVersion(byte majorVersion, byte minorVersion)
	{
		try
		{
			// Accepts major byte 0xFE with minor 0xFF or 0xFD, the DTLS 1.0 and 1.2 record
			// versions.
			if (0xFE != ByteArrays.toUnsigned(majorVersion))
			{
				return false;
			}

			if (0xFF != ByteArrays.toUnsigned(minorVersion) &&
				0xFD != ByteArrays.toUnsigned(minorVersion))
			{
				return false;
			}

			return true;
		}
		catch (Exception __dummyCatchVar0)
		{
			return false;
		}

	}

	public static ArrayList<byte[]> splitBytesIntoDTLSMessages(byte[] data)
	{
		ByteWriter writer = new ByteWriter(data);
		ArrayList<byte[]> dtlsMessages = new ArrayList<byte[]>();

		while (writer.size() > 0)
		{
			// Leftover bytes shorter than a header, or than the record they declare, end the loop
			// and are not returned.
			if (writer.size() < _headerLength)
			{
				break;
			}

			int dtlsMessageLength = ByteArrays.readShortAsIntLE(writer.getRange(11, 2), 0) + 13;
			if (dtlsMessageLength > writer.size())
			{
				break;
			}

			dtlsMessages.add(writer.getRange(0, dtlsMessageLength));

			writer = new ByteWriter(writer.getRange(dtlsMessageLength, writer.size() - dtlsMessageLength));
		}

		return dtlsMessages;
	}

	public static boolean tryParseAsApplicationDataDTLSMessage(byte[] dtlsMessageBytes, Holder<byte[]> dataHolder)
	{
		if (ArrayHelper.length(dtlsMessageBytes) >= _headerLength && dtlsMessageBytes[0] == DTLSMessageContentType.getApplicationData())
		{
			// The payload is everything after the header; the length field is not consulted.
			dataHolder.setValue(new byte[ArrayHelper.length(dtlsMessageBytes) - _headerLength]);
			ByteArrays.copy(dtlsMessageBytes, _headerLength, dataHolder.getValue(), 0, ArrayHelper.length(dtlsMessageBytes) - _headerLength);
			return true;
		}
		else
		{
			dataHolder.setValue(null);
			return false;
		}
	}

	public DTLSMessageParser()
	{
	}

	static
	{
		_headerLength = 13;
	}
}

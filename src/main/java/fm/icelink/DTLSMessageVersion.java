/*
 * Holds a DTLS protocol version as two unsigned byte values, built directly or parsed from two
 * adjacent bytes of a buffer; private setters keep it unchanged after construction.
 */
package fm.icelink;

import app.chat.ByteArrays;

@SuppressWarnings("all")
class DTLSMessageVersion
{
	private int _majorVersion;
	private int _minorVersion;

	public int getMajorVersion()
	{
		return _majorVersion;
	}

	private void setMajorVersion(int majorVersion)
	{
		_majorVersion = majorVersion;
	}

	public int getMinorVersion()
	{
		return _minorVersion;
	}

	private void setMinorVersion(int minorVersion)
	{
		_minorVersion = minorVersion;
	}

	public DTLSMessageVersion(int majorVersion, int minorVersion)
	{
		setMajorVersion(majorVersion);
		setMinorVersion(minorVersion);

	}

	public static DTLSMessageVersion parseBytes(byte[] data, int offset)
	{
		// The bytes at offset and offset+1 become 0 to 255, so 0xFE gives 254; there is no bounds
		// check.
		int majorVersion = ByteArrays.toUnsigned(data[offset + 0]);
		int minorVersion = ByteArrays.toUnsigned(data[offset + 1]);

		return new DTLSMessageVersion(majorVersion, minorVersion);
	}
}

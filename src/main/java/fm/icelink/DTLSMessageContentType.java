/*
 * Gives the one-byte record content type codes 20 to 23 and a check that a byte is one of them.
 */
package fm.icelink;

@SuppressWarnings("all")
class DTLSMessageContentType
{
	public static byte getChangeCipherSpec()
	{
		return 20;
	}

	public static byte getAlert()
	{
		return 21;
	}

	public static byte getHandshake()
	{
		return 22;
	}

	public static byte getApplicationData()
	{
		return 23;
	}

	/**
	 * Returns true only for 20, 21, 22 or 23; any other byte, including 0, yields false.
	 */
	public static boolean isDTLSMessageContentType(byte contentType)
	{
		byte contentTypeChangeCipherSpec = getChangeCipherSpec();
		byte contentTypeAlert = getAlert();
		byte contentTypeHandshake = getHandshake();
		byte contentTypeApplicationData = getApplicationData();

		return (contentType == contentTypeChangeCipherSpec ||
			contentType == contentTypeAlert ||
			contentType == contentTypeHandshake ||
			contentType == contentTypeApplicationData);

	}

	public DTLSMessageContentType()
	{
	}
}

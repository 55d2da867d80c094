/*
 * Supplies the numeric codes of TLS hello extension types as static getters that return fixed int
 * values from 0 to 20, following the standard TLS extension type numbering, so callers can compare
 * or write extension codes without bare literals; the class holds no state.
 */
package fm.icelink;

@SuppressWarnings("all")
class DTLSHelloExtensionType
{
	public static int getServerName()
	{
		return 0;
	}

	public static int getMaxFragmentLength()
	{
		return 1;
	}

	public static int getClientCertificateURL()
	{
		return 2;
	}

	public static int getTrustedCAKeys()
	{
		return 3;
	}

	public static int getTruncatedHMAC()
	{
		return 4;
	}

	public static int getStatusRequest()
	{
		return 5;
	}

	public static int getUserMapping()
	{
		return 6;
	}

	public static int getClientAuthZ()
	{
		return 7;
	}

	public static int getServerAuthZ()
	{
		return 8;
	}

	public static int getCertType()
	{
		return 9;
	}

	public static int getEllipticCurves()
	{
		return 10;
	}

	public static int getECPointFormats()
	{
		return 11;
	}

	public static int getSRP()
	{
		return 12;
	}

	public static int getSignatureAlgorithms()
	{
		return 13;
	}

	/**
	 * Code 14 is the extension that negotiates SRTP protection profiles when DTLS keys SRTP media.
	 */
	public static int getUseSRTP()
	{
		return 14;
	}

	public static int getHeartbeat()
	{
		return 15;
	}

	public static int getApplicationLayerProtocolNegotiation()
	{
		return 16;
	}

	public static int getStatusRequestV2()
	{
		return 17;
	}

	public static int getSignedCertificateTimestamp()
	{
		return 18;
	}

	public static int getClientCertType()
	{
		return 19;
	}

	public static int getServerCertType()
	{
		return 20;
	}

	/**
	 * No instance state exists, so creating an instance adds nothing over calling the static
	 * getters.
	 */
	public DTLSHelloExtensionType()
	{
	}
}

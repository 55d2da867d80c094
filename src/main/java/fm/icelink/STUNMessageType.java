package fm.icelink;

/**
 * The class of a STUN message (RFC 5389 section 6): the two class bits of the message type.
 */
public enum STUNMessageType
{
	Request,
	Indication,
	SuccessResponse,
	ErrorResponse;

	/** The two class bits, C1 C0: 0 request, 1 indication, 2 success response, 3 error response. */
	int getClassBits()
	{
		return ordinal();
	}

	static STUNMessageType fromClassBits(int bits)
	{
		return values()[bits & 3];
	}
}

package fm.icelink;

/**
 * The SCTP packet an INIT retransmission timer resends, and the association state it was sent in;
 * resending stops once the state changes.
 */
class ICESctpResendInitArgs
{
	private SCTPPacket _packet;
	private int _state;

	public ICESctpResendInitArgs(SCTPPacket packet, int state)
	{
		_packet = packet;
		_state = state;
	}

	public SCTPPacket getPacket()
	{
		return _packet;
	}

	public int getState()
	{
		return _state;
	}
}

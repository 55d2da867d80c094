package fm.icelink;

/**
 * A datagram that arrived from a peer on an allocation's relay socket.
 */
class TURNDataReceivedArgs
{
	private TURNAllocation _allocation;
	private byte[] _data;
	private TransportAddress _remoteAddress;

	public TURNDataReceivedArgs(TURNAllocation allocation, byte[] data, TransportAddress remoteAddress)
	{
		_allocation = allocation;
		_data = data;
		_remoteAddress = remoteAddress;
	}

	public TURNAllocation getAllocation() { return _allocation; }
	public byte[] getData() { return _data; }
	/** Gets the peer's address. */
	public TransportAddress getRemoteAddress() { return _remoteAddress; }
}

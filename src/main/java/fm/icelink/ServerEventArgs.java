package fm.icelink;

/**
 * Arguments of the Server's RequestReceived (before) and RequestProcessed (after) events. A
 * RequestReceived handler may cancel the request with setCancelled; the client then gets an error
 * response with the cancelled error as its reason (an indication is dropped).
 */
public class ServerEventArgs
{
	private Server _server;
	private TransportAddress _clientAddress;
	private EventType _eventType;
	private ProtocolType _protocolType;
	private boolean _cancelled;
	private String _cancelledError;
	private AllocateInfo _allocateInfo;
	private RefreshInfo _refreshInfo;
	private CreatePermissionInfo _createPermissionInfo;
	private SendInfo _sendInfo;
	private ReceiveInfo _receiveInfo;
	private ConnectInfo _connectInfo;
	private ConnectionBindInfo _connectionBindInfo;

	public ServerEventArgs(Server server, TransportAddress clientAddress)
	{
		_server = server;
		_clientAddress = clientAddress;
	}

	public Server getServer() { return _server; }
	/** Gets the address the request came from (for a receive event, the peer's address). */
	public TransportAddress getClientAddress() { return _clientAddress; }
	public EventType getEventType() { return _eventType; }
	public void setEventType(EventType value) { _eventType = value; }
	public ProtocolType getProtocolType() { return _protocolType; }
	public void setProtocolType(ProtocolType value) { _protocolType = value; }

	/** Gets whether a RequestReceived handler cancelled the request. */
	public boolean getCancelled() { return _cancelled; }
	public void setCancelled(boolean value) { _cancelled = value; }
	/** Gets the reason sent to the client when the request was cancelled. */
	public String getCancelledError() { return (_cancelledError == null) ? "Request cancelled." : _cancelledError; }
	public void setCancelledError(String value) { _cancelledError = value; }

	public AllocateInfo getAllocateInfo() { return _allocateInfo; }
	public void setAllocateInfo(AllocateInfo value) { _allocateInfo = value; }
	public RefreshInfo getRefreshInfo() { return _refreshInfo; }
	public void setRefreshInfo(RefreshInfo value) { _refreshInfo = value; }
	public CreatePermissionInfo getCreatePermissionInfo() { return _createPermissionInfo; }
	public void setCreatePermissionInfo(CreatePermissionInfo value) { _createPermissionInfo = value; }
	public SendInfo getSendInfo() { return _sendInfo; }
	public void setSendInfo(SendInfo value) { _sendInfo = value; }
	public ReceiveInfo getReceiveInfo() { return _receiveInfo; }
	public void setReceiveInfo(ReceiveInfo value) { _receiveInfo = value; }
	public ConnectInfo getConnectInfo() { return _connectInfo; }
	public void setConnectInfo(ConnectInfo value) { _connectInfo = value; }
	public ConnectionBindInfo getConnectionBindInfo() { return _connectionBindInfo; }
	public void setConnectionBindInfo(ConnectionBindInfo value) { _connectionBindInfo = value; }
}

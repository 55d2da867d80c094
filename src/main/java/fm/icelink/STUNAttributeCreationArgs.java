package fm.icelink;

/**
 * What a creation delegate gets: the attribute value, the message bytes that precede the
 * attribute (for MESSAGE-INTEGRITY and FINGERPRINT) and the transaction id (for the XOR forms).
 */
class STUNAttributeCreationArgs
{
	private byte[] _valueBytes;
	private byte[] _messageBytes;
	private byte[] _transactionId;

	public STUNAttributeCreationArgs(byte[] valueBytes, byte[] messageBytes, byte[] transactionId)
	{
		_valueBytes = valueBytes;
		_messageBytes = messageBytes;
		_transactionId = transactionId;
	}

	public byte[] getValueBytes()
	{
		return _valueBytes;
	}

	public byte[] getMessageBytes()
	{
		return _messageBytes;
	}

	public byte[] getTransactionId()
	{
		return _transactionId;
	}
}

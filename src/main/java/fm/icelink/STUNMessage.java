package fm.icelink;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.CRC32;

import app.chat.ByteArrays;
import app.chat.ValueHolder;

/**
 * A STUN message (RFC 5389): a 20-byte header (type, length, magic cookie, transaction id)
 * followed by type-length-value attributes padded to four bytes. The subclasses fix the method and
 * class; parseBytes picks the subclass from the message type. MESSAGE-INTEGRITY and FINGERPRINT
 * are always written last, in that order, and computed over the bytes before them.
 */
public class STUNMessage
{
	/* Methods (RFC 5389, RFC 5766 and RFC 6062) */
	static final int BINDING = 0x001;
	static final int ALLOCATE = 0x003;
	static final int REFRESH = 0x004;
	static final int SEND = 0x006;
	static final int DATA = 0x007;
	static final int CREATE_PERMISSION = 0x008;
	static final int CONNECT = 0x00A;
	static final int CONNECTION_BIND = 0x00B;

	private static final byte[] _magicCookie = new byte[] { (byte)0x21, (byte)0x12, (byte)0xA4, (byte)0x42 };
	private static final long FINGERPRINT_XOR = 0x5354554EL;

	/** Maps each message class to its method, for createSiblingMessage. */
	private static final HashMap<Class<?>, Integer> _methods = new HashMap<Class<?>, Integer>();

	private int _method;
	private STUNMessageType _messageType;
	private byte[] _transactionId;
	private ArrayList<STUNAttribute> _attributes = new ArrayList<STUNAttribute>();

	/**
	 * Gets the magic cookie, 0x2112A442, that every RFC 5389 message carries.
	 */
	public static byte[] getMagicCookie()
	{
		return _magicCookie;
	}

	/** Creates a message with a new random transaction id. */
	protected STUNMessage(int method, STUNMessageType messageType)
	{
		this(method, messageType, Crypto.secureRandom(12));
	}

	protected STUNMessage(int method, STUNMessageType messageType, byte[] transactionId)
	{
		_method = method;
		_messageType = messageType;
		_transactionId = transactionId;
	}

	/** Gets the method, for example 0x001 for Binding. */
	public int getMethod()
	{
		return _method;
	}

	public STUNMessageType getMessageType()
	{
		return _messageType;
	}

	public byte[] getTransactionId()
	{
		return _transactionId;
	}

	/**
	 * Gets the attributes in the order they were parsed or added. Repeated attributes (for
	 * example several XOR-PEER-ADDRESS in a create-permission request) are all kept.
	 */
	public ArrayList<STUNAttribute> getAttributes()
	{
		return _attributes;
	}

	/** Appends an attribute, keeping any earlier one of the same class. */
	public void addAttribute(STUNAttribute attribute)
	{
		if (attribute != null)
		{
			_attributes.add(attribute);
		}
	}

	/** Gets the first attribute of the given class, or null. */
	<T extends STUNAttribute> T getAttribute(Class<T> type)
	{
		for (STUNAttribute attribute : _attributes)
		{
			if (attribute.getClass() == type)
			{
				return type.cast(attribute);
			}
		}
		return null;
	}

	/** Replaces every attribute of the given class with value; null just removes them. */
	<T extends STUNAttribute> void setAttribute(Class<T> type, T value)
	{
		for (int i = _attributes.size() - 1; i >= 0; i--)
		{
			if (_attributes.get(i).getClass() == type)
			{
				_attributes.remove(i);
			}
		}
		addAttribute(value);
	}

	/**
	 * Creates the message of another class for the same method, for example the error response
	 * that answers a request. A method with no class of its own for that message type gets a plain
	 * STUNMessage.
	 */
	static STUNMessage createSiblingMessage(Class<?> type, STUNMessageType messageType, byte[] transactionId)
	{
		Integer method = _methods.get(type);
		return createMessage((method == null) ? 0 : method.intValue(), messageType, transactionId);
	}

	private static STUNMessage createMessage(int method, STUNMessageType messageType, byte[] transactionId)
	{
		boolean response = (messageType == STUNMessageType.SuccessResponse || messageType == STUNMessageType.ErrorResponse);
		boolean success = (messageType == STUNMessageType.SuccessResponse);
		switch (method)
		{
			case BINDING:
				if (messageType == STUNMessageType.Request) return new STUNBindingRequest(transactionId);
				if (response) return new STUNBindingResponse(transactionId, success);
				break;
			case ALLOCATE:
				if (messageType == STUNMessageType.Request) return new STUNAllocateRequest(transactionId);
				if (response) return new STUNAllocateResponse(transactionId, success);
				break;
			case REFRESH:
				if (messageType == STUNMessageType.Request) return new STUNRefreshRequest(transactionId);
				if (response) return new STUNRefreshResponse(transactionId, success);
				break;
			case CREATE_PERMISSION:
				if (messageType == STUNMessageType.Request) return new STUNCreatePermissionRequest(transactionId);
				if (response) return new STUNCreatePermissionResponse(transactionId, success);
				break;
			case CONNECT:
				if (messageType == STUNMessageType.Request) return new STUNConnectRequest(transactionId);
				if (response) return new STUNConnectResponse(transactionId, success);
				break;
			case CONNECTION_BIND:
				if (messageType == STUNMessageType.Request) return new STUNConnectionBindRequest(transactionId);
				if (response) return new STUNConnectionBindResponse(transactionId, success);
				break;
			case SEND:
				if (messageType == STUNMessageType.Indication) return new STUNSendIndication(transactionId);
				break;
			case DATA:
				if (messageType == STUNMessageType.Indication) return new STUNDataIndication(transactionId);
				break;
		}
		return new STUNMessage(method, messageType, transactionId);
	}

	/**
	 * Encodes the message. MESSAGE-INTEGRITY, when set, is computed over the header and the
	 * attributes before it; FINGERPRINT over everything before it.
	 */
	public byte[] getBytes()
	{
		try
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			STUNMessageIntegrityAttribute messageIntegrity = null;
			STUNFingerprintAttribute fingerprint = null;
			for (STUNAttribute attribute : _attributes)
			{
				if (attribute instanceof STUNMessageIntegrityAttribute)
				{
					messageIntegrity = (STUNMessageIntegrityAttribute)attribute;
				}
				else if (attribute instanceof STUNFingerprintAttribute)
				{
					fingerprint = (STUNFingerprintAttribute)attribute;
				}
				else
				{
					body.write(attribute.getBytes());
				}
			}

			if (messageIntegrity != null)
			{
				// The length field covers the attributes up to and including MESSAGE-INTEGRITY.
				byte[] signed = concat(getHeaderBytes(body.size() + 24), body.toByteArray());
				messageIntegrity.setHmac(messageIntegrity.computeHmac(signed));
				body.write(messageIntegrity.getBytes());
			}

			if (fingerprint != null)
			{
				byte[] covered = concat(getHeaderBytes(body.size() + 8), body.toByteArray());
				fingerprint.setValue(computeFingerprint(covered));
				body.write(fingerprint.getBytes());
			}

			return concat(getHeaderBytes(body.size()), body.toByteArray());
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private byte[] getHeaderBytes(int length)
	{
		int classBits = _messageType.getClassBits();
		int type = (_method & 0x000F) | ((_method & 0x0070) << 1) | ((_method & 0x0F80) << 2) | ((classBits & 1) << 4) | ((classBits & 2) << 7);
		byte[] header = new byte[20];
		ByteArrays.copy(ByteArrays.intToShortBytesBE(type), 0, header, 0, 2);
		ByteArrays.copy(ByteArrays.intToShortBytesBE(length), 0, header, 2, 2);
		ByteArrays.copy(_magicCookie, 0, header, 4, 4);
		ByteArrays.copy(_transactionId, 0, header, 8, 12);
		return header;
	}

	/** CRC-32 of the bytes XOR 0x5354554E (RFC 5389 section 15.5). */
	static long computeFingerprint(byte[] bytes)
	{
		CRC32 crc = new CRC32();
		crc.update(bytes, 0, bytes.length);
		return crc.getValue() ^ FINGERPRINT_XOR;
	}

	/** Returns a copy of the prefix of a message with its length field set to length. */
	static byte[] withLength(byte[] messagePrefix, int length)
	{
		byte[] copy = ByteArrays.copyRange(messagePrefix, 0, messagePrefix.length);
		ByteArrays.copy(ByteArrays.intToShortBytesBE(length), 0, copy, 2, 2);
		return copy;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		ByteArrays.copy(a, 0, result, 0, a.length);
		ByteArrays.copy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Parses one STUN message.
	 * @param bytes the datagram
	 * @return the message, or null when the bytes are not a well-formed STUN message
	 */
	public static STUNMessage parseBytes(byte[] bytes)
	{
		return parseBytes(bytes, new ValueHolder(0));
	}

	/**
	 * Parses the STUN message at the start of a buffer that may hold more (a TCP stream).
	 * @param bytes the buffer
	 * @param bytesRead set to the length of the parsed message
	 * @return the message, or null when the buffer does not yet hold a whole message or is not STUN
	 */
	public static STUNMessage parseBytes(byte[] bytes, ValueHolder bytesRead)
	{
		bytesRead.setValue(0);
		if (bytes == null || bytes.length < 20 || (bytes[0] & 0xC0) != 0)
		{
			return null;
		}
		int length = ByteArrays.readShortAsIntBE(bytes, 2);
		if ((length % 4) != 0 || 20 + length > bytes.length || !ByteArrays.rangesEqual(bytes, 4, _magicCookie, 0, 4))
		{
			return null;
		}

		int type = ByteArrays.readShortAsIntBE(bytes, 0);
		int method = (type & 0x000F) | ((type & 0x00E0) >> 1) | ((type & 0x3E00) >> 2);
		int classBits = ((type >> 4) & 1) | ((type >> 7) & 2);
		byte[] transactionId = ByteArrays.copyRange(bytes, 8, 12);
		STUNMessage message = createMessage(method, STUNMessageType.fromClassBits(classBits), transactionId);

		byte[] fingerprintType = STUNAttribute.getTypeBytes(STUNFingerprintAttribute.class);
		boolean integritySeen = false;
		int end = 20 + length;
		int offset = 20;
		while (offset + 4 <= end)
		{
			int valueLength = ByteArrays.readShortAsIntBE(bytes, offset + 2);
			if (offset + 4 + valueLength > end)
			{
				return null;
			}
			boolean isFingerprint = ByteArrays.rangesEqual(bytes, offset, fingerprintType, 0, 2);

			// Attributes after MESSAGE-INTEGRITY, other than FINGERPRINT, are ignored (RFC 5389
			// section 15.4).
			if (!integritySeen || isFingerprint)
			{
				byte[] attributeBytes = ByteArrays.copyRange(bytes, offset, 4 + valueLength);
				STUNAttribute attribute = STUNAttribute.parseBytes(attributeBytes, ByteArrays.copyRange(bytes, 0, offset), transactionId);
				if (attribute == null && isFingerprint)
				{
					// A fingerprint that does not match means the bytes are not STUN.
					return null;
				}
				if (attribute instanceof STUNMessageIntegrityAttribute)
				{
					integritySeen = true;
				}
				message.addAttribute(attribute);
			}
			offset += 4 + ((valueLength + 3) & ~3);
		}

		bytesRead.setValue(end);
		return message;
	}

	/* Attribute accessors */
	public STUNMappedAddressAttribute getMappedAddress() { return getAttribute(STUNMappedAddressAttribute.class); }
	public void setMappedAddress(STUNMappedAddressAttribute value) { setAttribute(STUNMappedAddressAttribute.class, value); }
	public STUNXorMappedAddressAttribute getXorMappedAddress() { return getAttribute(STUNXorMappedAddressAttribute.class); }
	public void setXorMappedAddress(STUNXorMappedAddressAttribute value) { setAttribute(STUNXorMappedAddressAttribute.class, value); }
	public STUNXorPeerAddressAttribute getXorPeerAddress() { return getAttribute(STUNXorPeerAddressAttribute.class); }
	public void setXorPeerAddress(STUNXorPeerAddressAttribute value) { setAttribute(STUNXorPeerAddressAttribute.class, value); }
	public STUNXorRelayedAddressAttribute getXorRelayedAddress() { return getAttribute(STUNXorRelayedAddressAttribute.class); }
	public void setXorRelayedAddress(STUNXorRelayedAddressAttribute value) { setAttribute(STUNXorRelayedAddressAttribute.class, value); }
	public STUNAlternateServerAttribute getAlternateServer() { return getAttribute(STUNAlternateServerAttribute.class); }
	public void setAlternateServer(STUNAlternateServerAttribute value) { setAttribute(STUNAlternateServerAttribute.class, value); }
	public STUNUsernameAttribute getUsername() { return getAttribute(STUNUsernameAttribute.class); }
	public void setUsername(STUNUsernameAttribute value) { setAttribute(STUNUsernameAttribute.class, value); }
	public STUNRealmAttribute getRealm() { return getAttribute(STUNRealmAttribute.class); }
	public void setRealm(STUNRealmAttribute value) { setAttribute(STUNRealmAttribute.class, value); }
	public STUNNonceAttribute getNonce() { return getAttribute(STUNNonceAttribute.class); }
	public void setNonce(STUNNonceAttribute value) { setAttribute(STUNNonceAttribute.class, value); }
	public STUNSoftwareAttribute getSoftware() { return getAttribute(STUNSoftwareAttribute.class); }
	public void setSoftware(STUNSoftwareAttribute value) { setAttribute(STUNSoftwareAttribute.class, value); }
	public STUNMessageIntegrityAttribute getMessageIntegrity() { return getAttribute(STUNMessageIntegrityAttribute.class); }
	public void setMessageIntegrity(STUNMessageIntegrityAttribute value) { setAttribute(STUNMessageIntegrityAttribute.class, value); }
	public STUNFingerprintAttribute getFingerprint() { return getAttribute(STUNFingerprintAttribute.class); }
	public void setFingerprint(STUNFingerprintAttribute value) { setAttribute(STUNFingerprintAttribute.class, value); }
	public STUNErrorCodeAttribute getErrorCode() { return getAttribute(STUNErrorCodeAttribute.class); }
	public void setErrorCode(STUNErrorCodeAttribute value) { setAttribute(STUNErrorCodeAttribute.class, value); }
	public STUNUnknownAttributesAttribute getUnknownAttributes() { return getAttribute(STUNUnknownAttributesAttribute.class); }
	public void setUnknownAttributes(STUNUnknownAttributesAttribute value) { setAttribute(STUNUnknownAttributesAttribute.class, value); }
	public STUNLifetimeAttribute getLifetime() { return getAttribute(STUNLifetimeAttribute.class); }
	public void setLifetime(STUNLifetimeAttribute value) { setAttribute(STUNLifetimeAttribute.class, value); }
	public STUNPriorityAttribute getPriority() { return getAttribute(STUNPriorityAttribute.class); }
	public void setPriority(STUNPriorityAttribute value) { setAttribute(STUNPriorityAttribute.class, value); }
	public STUNUseCandidateAttribute getUseCandidate() { return getAttribute(STUNUseCandidateAttribute.class); }
	public void setUseCandidate(STUNUseCandidateAttribute value) { setAttribute(STUNUseCandidateAttribute.class, value); }
	public STUNIceControlledAttribute getIceControlled() { return getAttribute(STUNIceControlledAttribute.class); }
	public void setIceControlled(STUNIceControlledAttribute value) { setAttribute(STUNIceControlledAttribute.class, value); }
	public STUNIceControllingAttribute getIceControlling() { return getAttribute(STUNIceControllingAttribute.class); }
	public void setIceControlling(STUNIceControllingAttribute value) { setAttribute(STUNIceControllingAttribute.class, value); }
	public STUNDataAttribute getData() { return getAttribute(STUNDataAttribute.class); }
	public void setData(STUNDataAttribute value) { setAttribute(STUNDataAttribute.class, value); }
	public STUNChannelNumberAttribute getChannelNumber() { return getAttribute(STUNChannelNumberAttribute.class); }
	public void setChannelNumber(STUNChannelNumberAttribute value) { setAttribute(STUNChannelNumberAttribute.class, value); }
	public STUNEvenPortAttribute getEvenPort() { return getAttribute(STUNEvenPortAttribute.class); }
	public void setEvenPort(STUNEvenPortAttribute value) { setAttribute(STUNEvenPortAttribute.class, value); }
	public STUNDontFragmentAttribute getDontFragment() { return getAttribute(STUNDontFragmentAttribute.class); }
	public void setDontFragment(STUNDontFragmentAttribute value) { setAttribute(STUNDontFragmentAttribute.class, value); }
	public STUNRequestedTransportAttribute getRequestedTransport() { return getAttribute(STUNRequestedTransportAttribute.class); }
	public void setRequestedTransport(STUNRequestedTransportAttribute value) { setAttribute(STUNRequestedTransportAttribute.class, value); }
	public STUNReservationTokenAttribute getReservationToken() { return getAttribute(STUNReservationTokenAttribute.class); }
	public void setReservationToken(STUNReservationTokenAttribute value) { setAttribute(STUNReservationTokenAttribute.class, value); }
	public STUNConnectionIdAttribute getConnectionId() { return getAttribute(STUNConnectionIdAttribute.class); }
	public void setConnectionId(STUNConnectionIdAttribute value) { setAttribute(STUNConnectionIdAttribute.class, value); }

	static
	{
		_methods.put(STUNBindingRequest.class, BINDING);
		_methods.put(STUNBindingResponse.class, BINDING);
		_methods.put(STUNAllocateRequest.class, ALLOCATE);
		_methods.put(STUNAllocateResponse.class, ALLOCATE);
		_methods.put(STUNRefreshRequest.class, REFRESH);
		_methods.put(STUNRefreshResponse.class, REFRESH);
		_methods.put(STUNCreatePermissionRequest.class, CREATE_PERMISSION);
		_methods.put(STUNCreatePermissionResponse.class, CREATE_PERMISSION);
		_methods.put(STUNConnectRequest.class, CONNECT);
		_methods.put(STUNConnectResponse.class, CONNECT);
		_methods.put(STUNConnectionBindRequest.class, CONNECTION_BIND);
		_methods.put(STUNConnectionBindResponse.class, CONNECTION_BIND);
		_methods.put(STUNSendIndication.class, SEND);
		_methods.put(STUNDataIndication.class, DATA);
	}
}

/*
 * Encodes and decodes STUN attributes through a process-wide registry that maps each attribute
 * class name to a two-byte type code and a factory delegate. The static initializer fills the
 * registry. parseBytes splits raw bytes into type, length and value, then createAttribute scans
 * the registry for matching type bytes and calls that entry's delegate, which hands the value
 * bytes (and, for some types, the message bytes or transaction id) to the subclass factory.
 * getBytes goes the other way: it looks up the type bytes for the runtime class and writes type,
 * length, value and zero padding. One lock object guards every registry access, and subclasses
 * share the XOR helpers and blank address constants.
 */
package fm.icelink;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.HashMapUtil;
import app.chat.Holder;

/**
 * Subclasses supply only their value encoding through getValueBytes; framing, type lookup and
 * parsing are shared here. A subclass must be registered, directly or through a superclass, before
 * getBytes can serialize it.
 */
abstract class STUNAttribute
{	
	/* Methods */
	/** Creates a STUN attribute by type code.
	 * @param typeHigh type most significant byte
	 * @param typeLow type least significant byte
	 * @param valueBytes value bytes
	 * @param messageBytes message bytes
	 * @param transactionId transaction id
	 * @return the attribute, or null if the type is not registered */
	public static STUNAttribute createAttribute(byte typeHigh, byte typeLow, byte[] valueBytes, byte[] messageBytes, byte[] transactionId)
	{
		// The lock covers the whole scan so a concurrent registerAttribute or unregisterAttribute
		// cannot change the map mid-iteration; the matching delegate is also invoked while the
		// lock is held.
		synchronized (_registeredAttributesLock)
		{
			byte[] typeBytes = new byte[] { typeHigh, typeLow };
			
			// Lookup is a linear scan comparing type bytes because the map is keyed by class name,
			// not by type code; the first entry whose two bytes match wins, in whatever order the
			// HashMap yields its keys.
			for (String key : HashMapUtil.keySet(_registeredAttributes))
			{
				STUNAttributeRegistration registration = (STUNAttributeRegistration) HashMapUtil.asMap(_registeredAttributes).get(key);
				// Both the comprehension byte and the code must match: {0x80, 0x22} finds the
				// software entry, while {0x00, 0x22} finds the reservation token entry.
				if (ByteArrays.arraysEqual(registration.getTypeBytes(), typeBytes))
				{
					// Every delegate receives all three inputs and each passes on only what its
					// subclass factory takes; the delegates registered below return null instead
					// of throwing when that factory fails.
					STUNAttributeCreationArgs args = new STUNAttributeCreationArgs(valueBytes, messageBytes, transactionId);
					return registration.getCreationDelegate().invoke(args);
				}
			}
		}
		
		// Reached when no registered entry has these type bytes, so callers must handle null for
		// unknown attribute types.
		return null;
	}
	
	/**
	 * Each helper below adapts the generic creation args to one subclass factory; most pass only
	 * the value bytes.
	 */
	private static STUNAttribute createSTUNAlternateServerAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNAlternateServerAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNChannelNumberAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNChannelNumberAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNConnectionIdAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNConnectionIdAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNDataAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNDataAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNDontFragmentAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNDontFragmentAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNErrorCodeAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNErrorCodeAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNEvenPortAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNEvenPortAttribute.fromValueBytes(args.getValueBytes());
	}
	
	/**
	 * Fingerprint parsing also receives the whole message bytes, and this factory may throw; the
	 * registered delegate turns that into a null result.
	 */
	private static STUNAttribute createSTUNFingerprintAttribute(final STUNAttributeCreationArgs args) throws Exception
	{
		return STUNFingerprintAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
	}
	
	private static STUNAttribute createSTUNIceControlledAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNIceControlledAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNIceControllingAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNIceControllingAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNLifetimeAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNLifetimeAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNMappedAddressAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNMappedAddressAttribute.fromValueBytes(args.getValueBytes());
	}
	
	/**
	 * Message integrity likewise receives the message bytes alongside the value bytes.
	 */
	private static STUNAttribute createSTUNMessageIntegrityAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNMessageIntegrityAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
	}
	
	private static STUNAttribute createSTUNNonceAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNNonceAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNPriorityAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNPriorityAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNRealmAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNRealmAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNRequestedTransportAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNRequestedTransportAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNReservationTokenAttribute(final STUNAttributeCreationArgs args) throws Exception
	{
		return STUNReservationTokenAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNSoftwareAttribute(final STUNAttributeCreationArgs args) throws Exception
	{
		return STUNSoftwareAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNUnknownAttributesAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNUnknownAttributesAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNUseCandidateAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNUseCandidateAttribute.fromValueBytes(args.getValueBytes());
	}
	
	private static STUNAttribute createSTUNUsernameAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNUsernameAttribute.fromValueBytes(args.getValueBytes());
	}
	
	/**
	 * The three XOR address factories are the only ones that receive the transaction id.
	 */
	private static STUNAttribute createSTUNXorMappedAddressAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNXorMappedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
	}
	
	private static STUNAttribute createSTUNXorPeerAddressAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNXorPeerAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
	}
	
	private static STUNAttribute createSTUNXorRelayedAddressAttribute(final STUNAttributeCreationArgs args)
	{
		return STUNXorRelayedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
	}
	
	/**
	 * Returns the encoded value without header or padding; a null result makes getBytes emit a
	 * zero length and no value.
	 */
	abstract byte[] getValueBytes();
	
	protected static String getBlankIPv4Address()
	{
		return _blankIPv4Address;
	}
	private static String _blankIPv4Address;
	
	protected static byte[] getBlankIPv4AddressBytes()
	{
		return _blankIPv4AddressBytes;
	}
	private static byte[] _blankIPv4AddressBytes;
	
	protected static String getBlankIPv6Address()
	{
		return _blankIPv6Address;
	}
	private static String _blankIPv6Address;
	
	protected static byte[] getBlankIPv6AddressBytes()
	{
		return _blankIPv6AddressBytes;
	}
	private static byte[] _blankIPv6AddressBytes;
	
	/** Maps attribute class names to their type bytes and creation delegates. */
	private static HashMap<String, STUNAttributeRegistration> _registeredAttributes = new HashMap<String, STUNAttributeRegistration>();
	/**
	 * Single monitor for every read and write of _registeredAttributes, since HashMap is not
	 * synchronized itself. It is declared before the static block so it already exists when the
	 * registrations there run.
	 */
	private static Object _registeredAttributesLock = new Object();
	
	/** Converts attribute to bytes.
	 * @return bytes */
	public byte[] getBytes() throws Exception
	{
		// Output layout is two type bytes, two length bytes, the value, then zero padding.
		ByteWriter result = new ByteWriter();
		
		byte[] valueBytes = getValueBytes();
		
		// super.getClass() still yields the runtime subclass, and getTypeBytes walks up the
		// hierarchy, so an unregistered subclass of a registered attribute serializes with its
		// parent's type.
		byte[] typeBytes = getTypeBytes(super.getClass());
		if (typeBytes == null)
		{
			throw new Exception("Attribute type unknown. See STUNAttribute.RegisterAttribute to register the attribute type.");
		}
		
		result.write(typeBytes);
		// The length counts only the value bytes, never the padding: a 5-byte value writes length
		// 5 although 8 bytes follow the header after padding.
		result.write(ByteArrays.intToShortBytesLE((valueBytes == null) ? 0 : ArrayHelper.length(valueBytes)));
		if (valueBytes != null)
		{
			result.write(valueBytes);
			
			// Pad to a multiple of four bytes
			while ((result.size() % 4) > 0)
			{
				// Because the header is 4 bytes, padding the whole buffer to a multiple of four
				// pads the value; with a 5-byte value the size goes from 9 to 12, adding three
				// zeros.
				result.write((byte)0);
			}
		}
		
		return result.toByteArray();
	}
	
	/** Reads the value length from the attribute header; -1 if the header is incomplete. */
	static short getLength(byte[] attributeBytes)
	{
		// Only the header is checked here; unlike parseBytes, this does not verify that the value
		// bytes are actually present.
		if (ArrayHelper.length(attributeBytes) < 4)
		{
			return -1;
		}
		
		return ByteArrays.readShortLE(attributeBytes, 2);
	}
	
	/** Gets the type bytes registered for an attribute class or its nearest registered superclass.
	 * @param type attribute type
	 * @return type bytes, or null if not registered */
	public static byte[] getTypeBytes(Class type)
	{
		// The lock is released before recursing, so each superclass step takes it again
		// separately.
		synchronized (_registeredAttributesLock)
		{
			Holder<STUNAttributeRegistration> value = new Holder<STUNAttributeRegistration>(null);
			// Keys are class names from getName, the same form registerAttribute stores.
			if (HashMapUtil.getInto(_registeredAttributes, type.getName(), value))
			{
				return value.getValue().getTypeBytes();
			}
		}
		
		// On a miss the search climbs one superclass at a time; Object has no superclass, so the
		// climb ends there with null when nothing in the chain is registered.
		Class baseType = type.getSuperclass();
		if (baseType != null)
		{
			return getTypeBytes(baseType);
		}
		
		return null;
	}
	
	/** Parses raw attribute bytes.
	 * @param bytes attribute bytes
	 * @return parsed attribute, or null if the bytes are incomplete or the type is not registered */
	public static STUNAttribute parseBytes(byte[] bytes, byte[] messageBytes, byte[] transactionId)
	{
		// Four bytes are the minimum for type plus length; shorter or null input yields null
		// rather than an exception.
		if (bytes == null || ArrayHelper.length(bytes) < 4)
		{
			return null;
		}
		
		// Read as an int for the comparison below, which also rejects any value the helper reports
		// below zero.
		int valueLength = ByteArrays.readShortAsIntLE(bytes, 2);
		// The value must fit in what follows the header: a 12-byte input allows up to 8 value
		// bytes, so a length of 9 returns null. Padding or further bytes beyond the value are
		// ignored.
		if (valueLength < 0 || valueLength > ArrayHelper.length(bytes) - 4)
		{
			return null;
		}
		
		byte[] typeBytes = ByteArrays.copyRange(bytes, 0, 2);
		// The value starts at offset 4, after the two type bytes and the two length bytes.
		byte[] valueBytes = ByteArrays.copyRange(bytes, 4, valueLength);
		
		// A null result here covers both an unregistered type and a factory that failed, since the
		// delegates catch exceptions and return null.
		STUNAttribute attribute = STUNAttribute.createAttribute(typeBytes[0], typeBytes[1], valueBytes, messageBytes, transactionId);
		if (attribute != null)
		{
			return attribute;
		}
		
		return null;
	}
	
	/** Maps a binary type to a STUNAttribute.
	 * @param type attribute type
	 * @param comprehensionRequired comprehension required
	 * @param typeCode attribute type code
	 * @param creationDelegate creation function */
	static void registerAttribute(Class type, boolean comprehensionRequired, byte typeCode, STUNAttributeCreationDelegate creationDelegate)
	{
		synchronized (_registeredAttributesLock)
		{
			// The first byte carries only the comprehension flag, 0x00 when required and 0x80 when
			// optional, so optional code 0x28 becomes {0x80, 0x28}.
			byte[] typeBytes = new byte[] { comprehensionRequired ? (byte)0x00 : (byte)0x80, typeCode };
			// Keyed by class name, so registering the same class again replaces its type bytes and
			// delegate.
			HashMapUtil.asMap(_registeredAttributes).put(type.getName(), new STUNAttributeRegistration(typeBytes, creationDelegate));
		}
	}
	
	private static void setBlankIPv4Address(String value)
	{
		_blankIPv4Address = value;
	}
	
	private static void setBlankIPv4AddressBytes(byte[] value)
	{
		_blankIPv4AddressBytes = value;
	}
	
	private static void setBlankIPv6Address(String value)
	{
		_blankIPv6Address = value;
	}
	
	private static void setBlankIPv6AddressBytes(byte[] value)
	{
		_blankIPv6AddressBytes = value;
	}
	
	/* Constructors */
	/** Initializes this STUNAttribute. */
	protected STUNAttribute()
	{
	}
	
	/** Unregisters a binary type from a STUNAttribute.
	 * @param type attribute type
	 * @return true if unregistered; false otherwise. */
	static boolean unregisterAttribute(Class type)
	{
		// After removal, getBytes for that class falls back to a registered superclass or throws,
		// and createAttribute returns null for its type bytes.
		synchronized (_registeredAttributesLock)
		{
			return HashMapUtil.remove(_registeredAttributes, type.getName());
		}
	}
	
	/**
	 * XORs the address in place: the leading bytes, as many as the cookie has, with the magic
	 * cookie, and any bytes beyond that with the transaction id. addressBytes must be at least as
	 * long as the cookie. XOR undoes itself, so the same call both encodes and decodes.
	 */
	static void xorIPAddress(byte[] addressBytes, byte[] transactionId)
	{
		for (int index = 0; index < ArrayHelper.length(STUNMessage.getMagicCookie()); index++)
		{
			addressBytes[index] ^= STUNMessage.getMagicCookie()[index];
		}
		
		// Only addresses longer than the cookie get the transaction-id pass. If the cookie is 4
		// bytes, a 4-byte IPv4 address skips it, while a 16-byte address has bytes 4 to 15 XORed
		// with a 12-byte transaction id.
		if (ArrayHelper.length(addressBytes) > ArrayHelper.length(STUNMessage.getMagicCookie()))
		{
			for (int index = 0; index < ArrayHelper.length(transactionId); index++)
			{
				addressBytes[ArrayHelper.length(STUNMessage.getMagicCookie()) + index] ^= transactionId[index];
			}
		}
	}
	
	/**
	 * XORs the port in place with the leading cookie bytes only; for a 2-byte port that is the
	 * cookie's first two bytes. portBytes must be no longer than the cookie.
	 */
	static void xorPort(byte[] portBytes, byte[] transactionId)
	{
		for (int index = 0; index < ArrayHelper.length(portBytes); index++)
		{
			portBytes[index] ^= STUNMessage.getMagicCookie()[index];
		}
	}
	
	/**
	 * Runs once at class load, after the static field initializers above, so the registry map and
	 * lock already exist when registerAttribute is called.
	 */
	static
	{
		// Prepare blank addresses.
		STUNAttribute.setBlankIPv4AddressBytes(new byte[] { 0, 0, 0, 0 });
		STUNAttribute.setBlankIPv4Address("0.0.0.0");
		STUNAttribute.setBlankIPv6AddressBytes(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		STUNAttribute.setBlankIPv6Address("0:0:0:0:0:0:0:0");
		
		// Each delegate wraps its factory in a try/catch that returns null, so a malformed value
		// surfaces as a null attribute rather than an exception from parseBytes or
		// createAttribute.
		registerAttribute(STUNAlternateServerAttribute.class, false, (byte)0x23, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNAlternateServerAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNErrorCodeAttribute.class, true, (byte)0x09, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNErrorCodeAttribute(args); } catch (Exception ex) { return null; } } });
		// Entries passed false, such as this one, get first byte 0x80; entries passed true get
		// 0x00.
		registerAttribute(STUNFingerprintAttribute.class, false, (byte)0x28, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNFingerprintAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNMappedAddressAttribute.class, true, (byte)0x01, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNMappedAddressAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNMessageIntegrityAttribute.class, true, (byte)0x08, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNMessageIntegrityAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNNonceAttribute.class, true, (byte)0x15, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNNonceAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNRealmAttribute.class, true, (byte)0x14, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNRealmAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNSoftwareAttribute.class, false, (byte)0x22, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNSoftwareAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNUnknownAttributesAttribute.class, true, (byte)0x0A, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNUnknownAttributesAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNUsernameAttribute.class, true, (byte)0x06, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNUsernameAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNXorMappedAddressAttribute.class, true, (byte)0x20, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNXorMappedAddressAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNIceControlledAttribute.class, false, (byte)0x29, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNIceControlledAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNIceControllingAttribute.class, false, (byte)0x2A, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNIceControllingAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNPriorityAttribute.class, true, (byte)0x24, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNPriorityAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNUseCandidateAttribute.class, true, (byte)0x25, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNUseCandidateAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNChannelNumberAttribute.class, true, (byte)0x0C, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNChannelNumberAttribute(args); } catch (Exception ex) { return null; } } });
		// 0x2A appears twice but with different comprehension flags, giving {0x80, 0x2A} for
		// ICE-controlling and {0x00, 0x2A} here, so the scan in createAttribute tells them apart.
		registerAttribute(STUNConnectionIdAttribute.class, true, (byte)0x2A, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNConnectionIdAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNDataAttribute.class, true, (byte)0x13, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNDataAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNDontFragmentAttribute.class, true, (byte)0x1A, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNDontFragmentAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNEvenPortAttribute.class, true, (byte)0x18, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNEvenPortAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNLifetimeAttribute.class, true, (byte)0x0D, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNLifetimeAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNRequestedTransportAttribute.class, true, (byte)0x19, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNRequestedTransportAttribute(args); } catch (Exception ex) { return null; } } });
		// 0x22 likewise pairs with the optional software entry: {0x00, 0x22} here versus {0x80,
		// 0x22} for software.
		registerAttribute(STUNReservationTokenAttribute.class, true, (byte)0x22, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNReservationTokenAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNXorPeerAddressAttribute.class, true, (byte)0x12, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNXorPeerAddressAttribute(args); } catch (Exception ex) { return null; } } });
		registerAttribute(STUNXorRelayedAddressAttribute.class, true, (byte)0x16, new STUNAttributeCreationDelegate() { public STUNAttribute invoke(STUNAttributeCreationArgs args) { try { return createSTUNXorRelayedAddressAttribute(args); } catch (Exception ex) { return null; } } });
	}
}

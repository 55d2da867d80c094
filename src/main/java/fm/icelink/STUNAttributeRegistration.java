package fm.icelink;

/**
 * One entry of the STUNAttribute registry: the two type bytes of an attribute class and the
 * delegate that decodes its value.
 */
class STUNAttributeRegistration
{
	private byte[] _typeBytes;
	private STUNAttributeCreationDelegate _creationDelegate;

	public STUNAttributeRegistration(byte[] typeBytes, STUNAttributeCreationDelegate creationDelegate)
	{
		_typeBytes = typeBytes;
		_creationDelegate = creationDelegate;
	}

	public byte[] getTypeBytes()
	{
		return _typeBytes;
	}

	public STUNAttributeCreationDelegate getCreationDelegate()
	{
		return _creationDelegate;
	}
}

/*
 * Holds an RSA public key as raw modulus and exponent bytes and maps it to and from an ASN.1
 * sequence of two integers, modulus first. fromAsn1 returns null unless it gets a sequence of
 * exactly two values. getModulus strips a leading zero byte, but toAsn1 encodes the stored,
 * untrimmed bytes.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;
import app.chat.SafeCast;

class X509RsaPublicKey
{
    private byte[] __modulus = null;
	public byte[] getModulus()
	{
		return trim(this.__modulus);
	}
	public void setModulus(byte[] value)
	{
		this.__modulus = value;
	}

	private byte[] __exponent = null;
	public byte[] getExponent()
	{
		return this.__exponent;
	}
	public void setExponent(byte[] value)
	{
		this.__exponent = value;
	}

	public X509RsaPublicKey()
	{
	}

	public X509RsaPublicKey(byte[] modulus, byte[] exponent)
	{
		setModulus(modulus);
		setExponent(exponent);
	}

	public static X509RsaPublicKey fromAsn1(ASN1Any any)
	{
		// Cast to sequence.
		ASN1Sequence seq = (ASN1Sequence)SafeCast.castOrNull(any, ASN1Sequence.class);
		if(seq == null)
		{
			return null;
		}
		else if(ArrayHelper.length(seq.getValues()) != 2)
		{
			return null;
		}

		// Read key.
		X509RsaPublicKey key = new X509RsaPublicKey();
		// Elements are cast directly, so a two-element sequence holding non-integers throws a
		// ClassCastException instead of returning null.
		key.setModulus(((ASN1Integer)seq.getValues()[0]).getValue());
		key.setExponent(((ASN1Integer)seq.getValues()[1]).getValue());
		return key;
	}

	// Drops a leading zero byte from an odd-length value.
	private static byte[] trim(byte[] bytes)
	{
		// For example, a 129-byte modulus starting with 0x00 becomes 128 bytes, while a 128-byte
		// value is returned unchanged whatever its first byte.
		if(ArrayHelper.length(bytes) % 2 == 1 && bytes[0] == 0)
		{
			return ByteArrays.copyFrom(bytes, 1);
		}
		return bytes;
	}

    public ASN1Sequence toAsn1()
    {
        return new ASN1Sequence(
            new ASN1Any[] {
                new ASN1Integer(this.__modulus),
                new ASN1Integer(this.__exponent)});
    }
}

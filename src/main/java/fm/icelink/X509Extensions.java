/*
 * Converts between an ASN.1 sequence and an array of X509Extension objects, in both directions.
 * fromAsn1 decodes each sequence element in order through X509Extension.fromAsn1, and toAsn1
 * encodes each extension back through its own toAsn1, so element order is kept both ways.
 */
package fm.icelink;

import java.util.ArrayList;

import app.chat.SafeCast;

class X509Extensions
{
    public X509Extension[] getExtensions()
    {
        return this._extensions;
    }

    public void setExtensions(X509Extension[] newVal)
    {
        this._extensions = newVal;
    }
    private X509Extension[] _extensions;

    public X509Extensions()
    {
    }

	public X509Extensions(X509Extension[] extensions)
	{
		setExtensions(extensions);
	}

	public static X509Extensions fromAsn1(ASN1Any any)
	{
		// Cast to sequence.
		ASN1Sequence seq = (ASN1Sequence)SafeCast.castOrNull(any, ASN1Sequence.class);
		// A value that is not a sequence yields null rather than an exception, so callers must
		// check the result.
		if(seq == null)
		{
			return null;
		}

		// Create instance.
		X509Extensions extensions = new X509Extensions();

		// Decode extensions.
		ArrayList<X509Extension> extensionList = new ArrayList<X509Extension>();
		for(ASN1Any asn1Extension : seq.getValues())
		{
			extensionList.add(X509Extension.fromAsn1(asn1Extension));
		}
		extensions.setExtensions(extensionList.toArray(new X509Extension[0]));

		return extensions;
	}

	public ASN1Sequence toAsn1()
	{
		ArrayList<ASN1Any> extensions = new ArrayList<ASN1Any>();
		// Reads the array set by the constructor, setExtensions or fromAsn1.
		for(X509Extension extension : getExtensions())
		{
			extensions.add(extension.toAsn1());
		}
		return new ASN1Sequence(extensions.toArray(new ASN1Any[0]));
	}
}

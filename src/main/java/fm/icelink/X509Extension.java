package fm.icelink;

import app.chat.SafeCast;

/**
 * One certificate extension (RFC 5280 section 4.1: extnID, critical, extnValue), kept as the
 * sequence it was read from.
 */
class X509Extension
{
    private ASN1Sequence _sequence;

    public X509Extension(ASN1Sequence sequence)
    {
        _sequence = sequence;
    }

    /**
     * Returns null when the value is not a sequence.
     */
    public static X509Extension fromAsn1(ASN1Any any)
    {
        ASN1Sequence seq = (ASN1Sequence)SafeCast.castOrNull(any, ASN1Sequence.class);
        if (seq == null)
        {
            return null;
        }
        return new X509Extension(seq);
    }

    public ASN1Any toAsn1()
    {
        return _sequence;
    }
}

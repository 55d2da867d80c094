package fm.icelink;

import app.chat.BooleanHolder;
import app.chat.ValueHolder;

/**
 * An ASN.1 INTEGER (universal tag 2) held as its big-endian two's-complement bytes.
 */
class ASN1Integer extends ASN1Any
{
    private byte[] _value;

    public ASN1Integer(byte[] value)
    {
        _value = value;
    }

    public byte[] getValue()
    {
        return _value;
    }

    @Override
    public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
    {
        tag.setValue(2);
        tagClass.setValue(0);
        constructed.setValue(false);
        indefinite.setValue(false);
    }

    @Override
    public byte[] getContents()
    {
        return _value;
    }
}

package fm.icelink;

import app.chat.BooleanHolder;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * An ASN.1 SEQUENCE (universal tag 16, constructed) of values in order.
 */
class ASN1Sequence extends ASN1Any
{
    private ASN1Any[] _values;

    public ASN1Sequence(ASN1Any[] values)
    {
        _values = values;
    }

    public ASN1Any[] getValues()
    {
        return _values;
    }

    @Override
    public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
    {
        tag.setValue(16);
        tagClass.setValue(0);
        constructed.setValue(true);
        indefinite.setValue(false);
    }

    @Override
    public byte[] getContents()
    {
        ByteWriter writer = new ByteWriter();
        for (ASN1Any value : _values)
        {
            writer.write(value.getBytes());
        }
        return writer.toByteArray();
    }
}

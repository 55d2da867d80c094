package fm.icelink;

import java.util.Date;

import app.chat.BooleanHolder;
import app.chat.Strings;
import app.chat.Utf8Codec;
import app.chat.ValueHolder;

/**
 * An ASN.1 GeneralizedTime (universal tag 24): YYYYMMDDHHMMSSZ in UTC.
 */
class ASN1GeneralizedTime extends ASN1Any
{
    private Date _value;

    public ASN1GeneralizedTime(Date value)
    {
        _value = value;
    }

    public Date getValue()
    {
        return _value;
    }

    @Override
    public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
    {
        tag.setValue(24);
        tagClass.setValue(0);
        constructed.setValue(false);
        indefinite.setValue(false);
    }

    @Override
    public byte[] getContents()
    {
        return Utf8Codec.create().encode(Strings.concat(ASN1Any.serializeTimestamp(getValue(), 4, 2, 2, 2, 2, 2), "Z"));
    }
}

/*
 * Holds an ASN.1 VisibleString. It is encoded and parsed through the same UTF-8 codec as the
 * UTF8String type, so only the universal tag number in getProperties sets the two apart.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.Utf8Codec;
import app.chat.ValueHolder;

class ASN1VisibleString extends ASN1Any
{
  /**
   * Null until set when built with the no-argument constructor.
   */
  private String _value;

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  public ASN1VisibleString()
  {
  }

  public ASN1VisibleString(String value)
  {
    setValue(value);
  }

  @Override
  public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
  {
    // universal tag 26 (VisibleString)
    tag.setValue(26);
    tagClass.setValue(0);
    constructed.setValue(false);
    indefinite.setValue(false);
  }

  @Override
  public byte[] getContents()
  {
    return Utf8Codec.create().encode(getValue());
  }

  public static ASN1VisibleString parseContents(byte[] contents)
  {
    // Reads the whole contents array as one string.
    return new ASN1VisibleString(Utf8Codec.create().decode(contents, 0, ArrayHelper.length(contents)));
  }
}

/*
 * Holds an ASN.1 UTF8String. The tag properties mark it as a universal, primitive, definite-length
 * element, its contents are the string's UTF-8 bytes, and parseContents decodes them back in full.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.Utf8Codec;
import app.chat.ValueHolder;

class ASN1Utf8String extends ASN1Any
{
  /**
   * Null until set when the no-argument constructor is used.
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

  public ASN1Utf8String()
  {
  }

  public ASN1Utf8String(String value)
  {
    setValue(value);
  }

  @Override
  public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
  {
    // universal tag 12 (UTF8String)
    tag.setValue(12);
    tagClass.setValue(0);
    constructed.setValue(false);
    indefinite.setValue(false);
  }

  @Override
  public byte[] getContents()
  {
    return Utf8Codec.create().encode(getValue());
  }

  public static ASN1Utf8String parseContents(byte[] contents)
  {
    // Decodes every byte of the contents, from offset zero to the array's length.
    return new ASN1Utf8String(Utf8Codec.create().decode(contents, 0, ArrayHelper.length(contents)));
  }
}

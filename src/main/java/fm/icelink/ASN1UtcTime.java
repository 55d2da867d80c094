/*
 * Represents an ASN.1 UTCTime value. getProperties reports a universal, primitive, definite-length
 * element, getContents writes the Date as a UTF-8 timestamp string ending in "Z", and
 * parseContents turns such contents back into an instance.
 */
package fm.icelink;

import java.util.Date;

import app.chat.ArrayHelper;
import app.chat.BooleanHolder;
import app.chat.Strings;
import app.chat.Utf8Codec;
import app.chat.ValueHolder;

class ASN1UtcTime extends ASN1Any
{
  /**
   * Defaults to the time of construction, so an instance built without a value still has a Date to
   * encode.
   */
  private Date _value = new Date();

  public Date getValue()
  {
    return _value;
  }

  public void setValue(Date value)
  {
    _value = value;
  }

  public ASN1UtcTime()
  {
  }

  public ASN1UtcTime(Date value)
  {
    setValue(value);
  }

  @Override
  public void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite)
  {
    // universal tag 23 (UTCTime)
    tag.setValue(23);
    tagClass.setValue(0);
    constructed.setValue(false);
    indefinite.setValue(false);
  }

  @Override
  public byte[] getContents()
  {
    // The trailing "Z" marks the timestamp as UTC, as the UTCTime format requires.
    return Utf8Codec.create().encode(Strings.concat(ASN1Any.serializeTimestamp(getValue(), 2, 2, 2, 2, 2, 2), "Z"));
  }

  public static ASN1UtcTime parseContents(byte[] contents)
  {
    // The whole decoded string, trailing "Z" included, goes to the base-class parser.
    return new ASN1UtcTime(ASN1Any.deserializeTimestamp(Utf8Codec.create().decode(contents, 0, ArrayHelper.length(contents))));
  }
}

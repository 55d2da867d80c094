package fm.icelink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.chat.BooleanHolder;
import app.chat.ByteWriter;
import app.chat.ValueHolder;

/**
 * Base of the ASN.1 values: a subclass gives its tag and its contents, and getBytes wraps them in
 * a DER tag-length-value (X.690 section 8.1).
 */
abstract class ASN1Any
{
    public abstract void getProperties(ValueHolder tag, ValueHolder tagClass, BooleanHolder constructed, BooleanHolder indefinite);

    public abstract byte[] getContents();

    /**
     * The DER encoding: identifier octet, definite length, contents. Tags above 30 are not used
     * by the subclasses.
     */
    public byte[] getBytes()
    {
        ValueHolder tag = new ValueHolder();
        ValueHolder tagClass = new ValueHolder();
        BooleanHolder constructed = new BooleanHolder();
        BooleanHolder indefinite = new BooleanHolder();
        getProperties(tag, tagClass, constructed, indefinite);

        byte[] contents = getContents();
        ByteWriter writer = new ByteWriter();
        writer.write((byte)((tagClass.getValue() << 6) | (constructed.getValue() ? 0x20 : 0) | tag.getValue()));
        if (contents.length < 128)
        {
            writer.write((byte)contents.length);
        }
        else
        {
            int count = 0;
            for (int n = contents.length; n > 0; n >>= 8)
            {
                count++;
            }
            writer.write((byte)(0x80 | count));
            for (int i = count - 1; i >= 0; i--)
            {
                writer.write((byte)(contents.length >> (8 * i)));
            }
        }
        writer.write(contents);
        return writer.toByteArray();
    }

    /**
     * Formats a UTC time with the given number of digits for year, month, day, hour, minute and
     * second: UTCTime uses 2 for the year, GeneralizedTime 4.
     */
    public static String serializeTimestamp(Date value, int yearDigits, int monthDigits, int dayDigits, int hourDigits, int minuteDigits, int secondDigits)
    {
        SimpleDateFormat format = new SimpleDateFormat(repeat('y', yearDigits) + repeat('M', monthDigits) + repeat('d', dayDigits)
            + repeat('H', hourDigits) + repeat('m', minuteDigits) + repeat('s', secondDigits));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(value);
    }

    /**
     * Reads a UTCTime (YYMMDDHHMMSSZ; years 50 to 99 are 19xx, RFC 5280 section 4.1.2.5.1) or
     * GeneralizedTime (YYYYMMDDHHMMSSZ) string. Returns null when it is neither.
     */
    public static Date deserializeTimestamp(String value)
    {
        String digits = value.endsWith("Z") ? value.substring(0, value.length() - 1) : value;
        try
        {
            if (digits.length() == 12)
            {
                int year = Integer.parseInt(digits.substring(0, 2));
                digits = (year >= 50 ? "19" : "20") + digits;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            return format.parse(digits);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private static String repeat(char c, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            sb.append(c);
        }
        return sb.toString();
    }
}

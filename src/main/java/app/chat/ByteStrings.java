/*
 * Returns the decimal text of a boxed byte; null throws NullPointerException.
 */
package app.chat;

public class ByteStrings
{
    public static String byteToString(Byte b)
    {
        return b.toString();
    }
}

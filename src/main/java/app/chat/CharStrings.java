/*
 * Returns a one-character string for a boxed char; null throws NullPointerException.
 */
package app.chat;

public class CharStrings
{
    public static String characterToString(Character c)
    {
        return c.toString();
    }
}

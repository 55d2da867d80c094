/*
 * A callback taking a value and two strings; the base invoke ignores all three.
 */
package app.chat;

public class StringPairCallback<T>
{
    public void invoke(T data, String s1, String s2)
    {
    }
}

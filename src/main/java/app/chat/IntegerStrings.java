/*
 * Returns the decimal text of a boxed Integer; a null argument throws NullPointerException.
 */
package app.chat;

public class IntegerStrings {
    public static String integerToString(Integer i) {
        return i.toString();
    }
}

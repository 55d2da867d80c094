/*
 * Serializable holder for one emoji's text, built from a code point or from a single char by the
 * factories below.
 */
package app.chat;

import java.io.Serializable;

public class Emoji implements Serializable {

    private String text;

    private Emoji() {
    }

    public static Emoji fromCodePoint(int codePoint) {
        Emoji e = new Emoji();
        e.text = codePointToString(codePoint);
        return e;
    }

    public static Emoji fromChar(char c) {
        Emoji e = new Emoji();
        e.text = Character.toString(c);
        return e;
    }

    public Emoji(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Code points up to 0xFFFF fit in one char and are cast directly. Larger ones, such as
     * 0x1F604, become a two-char surrogate pair through Character.toChars.
     */
    public static final String codePointToString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

}

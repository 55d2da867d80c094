package app.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {
    @Test
    public void formatFillsNumberedPlaceholdersAndEscapedBraces() {
        assertEquals("b a b", Strings.format("{1} {0} {1}", "a", "b"));
        assertEquals("x= {1}", Strings.format("x={0} {{1}}", null, "y"));
    }

    @Test
    public void substringTakesStartAndLength() {
        assertEquals("cde", Strings.substring("abcdefg", 2, 3));
        assertEquals("", Strings.substring("abc", 3, 0));
    }

    @Test
    public void splitKeepsEmptyPartsAndTrimEndDropsOnlyGivenChars() {
        assertArrayEquals(new String[] {"a", "", "b", ""}, Strings.split("a,,b,", new char[] {','}));
        assertEquals("a\n b", Strings.trimEnd("a\n b\n\n", new char[] {'\n'}));
    }
}

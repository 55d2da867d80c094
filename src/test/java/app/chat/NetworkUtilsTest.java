package app.chat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkUtilsTest {
    /** A contact abroad keeps every digit: only a zero right after the user's own calling code is dropped. */
    @Test
    public void aForeignNumberKeepsTheZeroAfterItsCallingCode() {
        assertEquals("12055550100", NetworkUtils.formatPhoneNumber("+1 205 555 0100", "491700000000"));
    }
}

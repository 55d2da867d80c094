package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {
    private final UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());

    @Test
    public void accountAndProfileRoundTrip() {
        assertFalse(prefs.isLoggedIn());
        prefs.saveCredentials("ann", "42", "pw");
        prefs.setTableKeyA("api7");
        prefs.saveSettings("g", "30", "NO", "chess", "1", "f0", "p1", "v1", "a1", "n1", "l1", "o1");
        UserPrefs again = new UserPrefs(RuntimeEnvironment.getApplication());
        assertTrue(again.isLoggedIn());
        assertEquals("42", again.getUserId());
        assertEquals("42", again.getTableKeyI());
        assertEquals("ann", again.getUserName());
        assertEquals("api7", again.getAccountKey());
        assertEquals("g", again.getTableKeyD());
        assertEquals("v1", again.getVideoCallEnabled());
        assertEquals("a1", again.getVoiceCallEnabled());
        assertEquals("l1", again.getLocationStatus());
        assertEquals("n1", again.getReceiveNotification());
    }

    @Test
    public void singleSettersKeepEachValueApart() {
        prefs.setAlloVideoCall("video");
        prefs.setAllowVoiceCall("voice");
        prefs.setShowMyLoc("loc");
        prefs.setShowMeOnline("online");
        prefs.setReceieveNotification(ChatConstants.receiveNotifFalse);
        assertEquals("video", prefs.getAlloVideoCall());
        assertEquals("voice", prefs.getAllowVoiceCall());
        assertEquals("loc", prefs.getShowMyLoc());
        assertEquals("online", prefs.getShowMeOnline());
        assertFalse(prefs.getReceiveNotification().equals(ChatConstants.notificationOnKey));
        prefs.setReceieveNotification(ChatConstants.receiveNotifTrue);
        assertEquals(ChatConstants.notificationOnKey, prefs.getReceiveNotification());
    }

    @Test
    public void signInValuesReachTheirReaders() {
        prefs.setFirstName("phone");
        prefs.setSecondName("device");
        prefs.setFirstBody("encPhone");
        prefs.setSecondBody("encDevice");
        prefs.setDate("2026-01-01 10:00:00");
        assertEquals("phone", prefs.getTableKeyJ());
        assertEquals("device", prefs.getTableKeyK());
        assertEquals("encPhone", prefs.getTableKeyE());
        assertEquals("encDevice", prefs.getTableKeyF());
        assertEquals("2026-01-01 10:00:00", prefs.getTableKeyG());
    }
}

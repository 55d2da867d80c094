package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.MainActivityTest;
import com.welvebex.welvebex.activities.VoiceCallActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class KeypadFragmentTest {
    @After
    public void clear() {
        MainActivity.getInstance().stopPolling();
        System.clearProperty(ServerOverride.PROPERTY);
    }

    /** Typing a friend's number finds the friend, and the call key opens the voice call to them. */
    @Test
    public void typingAFriendsNumberDialsThem() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        // The database singleton outlives each test's application; start from this one's.
        Field database = ChatDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        new UserPrefs(RuntimeEnvironment.getApplication()).setPhoneNumber("491700000000");
        KeypadFragment keypad = (KeypadFragment) MainActivityTest.openTab(main, 3);
        MainActivity host = MainActivity.getInstance();
        host.serviceBound = true;

        // The friend flag the keypad looks for is the text its "1" key types.
        keypad.oneButton.performClick();
        String friendFlag = keypad.numberInput.getText().toString();
        keypad.numberInput.setText("");
        String number = NetworkUtils.getCountryCode("491700000000") + "5678956789";
        ChatDatabase.getInstance(host).insertFriend(42, "Alice", "1", "1", ChatConstants.genderFemale, "", "1", "1", "", "", "",
                "", "", number, "", friendFlag, "", "", "", "", "", "42");

        keypad.numberInput.setText("5678956789");
        assertEquals("Alice", keypad.nameLabel.getText().toString());
        assertTrue(keypad.callButton.isEnabled());

        keypad.callButton.performClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("outgoingvoicecall", call.getStringExtra("calltype"));
        assertTrue(call.getExtras().keySet().stream().anyMatch(k -> "42".equals(call.getExtras().get(k))));
    }

    /** The plus key swaps the pad for the friend list, and picking a friend swaps the pad back. */
    @Test
    public void plusKeySwapsThePadForTheFriendList() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Field database = ChatDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        KeypadFragment keypad = (KeypadFragment) MainActivityTest.openTab(main, 3);
        keypad.oneButton.performClick();
        String friendFlag = keypad.numberInput.getText().toString();
        ChatDatabase.getInstance(MainActivity.getInstance()).insertFriend(42, "Alice", "1", "1", ChatConstants.genderFemale, "", "1", "1", "", "", "",
                "", "", "5678956789", "", friendFlag, "", "", "", "", "", "42");

        keypad.getView().findViewById(R.id.button_plus).performClick();
        assertEquals(View.VISIBLE, keypad.friendListHolder.getVisibility());
        assertEquals(View.GONE, keypad.keypadTable.getVisibility());

        keypad.friendList.performItemClick(null, 0, 0);
        assertEquals(View.GONE, keypad.friendListHolder.getVisibility());
        assertEquals(View.VISIBLE, keypad.keypadTable.getVisibility());
        assertEquals("42", keypad.calleeId);
    }
}

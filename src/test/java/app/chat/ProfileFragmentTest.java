package app.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.MainActivityTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ProfileFragmentTest {
    @After
    public void clear() {
        MainActivity.getInstance().stopPolling();
        System.clearProperty(ServerOverride.PROPERTY);
    }

    /** The video-call box is saved under the video key, the voice-call box under the voice key. */
    @Test
    public void savingStoresEachSettingUnderItsOwnKey() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        String off = ChatConstants.allowVideoCallFalse;
        prefs.saveProfile(ChatConstants.genderMale, "1", "1", "1", ChatConstants.relationOne, off, off, off, off, off, off, off);
        prefs.setSelectedCountry("1");
        ProfileFragment fragment = (ProfileFragment) MainActivityTest.openTab(main, 0);

        fragment.allowVideoCallCheck.setChecked(true);
        fragment.allowVoiceCallCheck.setChecked(false);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        fragment.collectAndSave();
        // The update runs (its form goes to 127.0.0.1, where nothing answers); the callback then
        // hears the success a reply would bring.
        queued.get(0).run();
        Field outer = queued.get(0).getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        ((UpdateProfileTask) outer.get(queued.get(0))).callback.onComplete();

        assertEquals(ChatConstants.allowVideoCallTrue, prefs.getAlloVideoCall());
        assertEquals(ChatConstants.allowVoiceCallFalse, prefs.getAllowVoiceCall());
        assertEquals("1", prefs.getAge());
    }
}

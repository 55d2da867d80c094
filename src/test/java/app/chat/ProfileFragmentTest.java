package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.FrameworkTabHost;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.MainActivityTest;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class ProfileFragmentTest {
    @Before
    public void images() {
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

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

    /** A new user's profile as the phone screen and registration leave it: Private shows, Save sends the update. */
    @Test
    public void aNewUserSavesThePublicProfileBox() throws Exception {
        Robolectric.buildActivity(PhoneNumberActivity.class).setup(); // stores the selected country
        Intent main = MainActivityTest.register();
        List<String> forms = new CopyOnWriteArrayList<>();
        HttpServer server = MainActivityTest.emptyReplyServer(forms);
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ProfileFragment fragment = (ProfileFragment) MainActivityTest.openTab(main, 0);
            assertEquals(fragment.getString(R.string.key_private), fragment.countryText.getText().toString());

            // registration leaves the box ticked: off and on again shows Save
            fragment.publicProfileCheck.performClick();
            fragment.publicProfileCheck.performClick();
            fragment.profileTabs.actionView.performClick();
            // UpdateProfileTask's form names the box's value "publicuser"
            String sent = "publicuser=" + URLEncoder.encode(ChatConstants.publicProfileTrue, "UTF-8");
            for (int i = 0; i < 100 && forms.stream().noneMatch(f -> f.contains(sent)); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertTrue(forms.toString(), forms.stream().anyMatch(f -> f.contains(sent)));
        } finally {
            server.stop(0);
        }
    }

    /** A phone contact without a user id opens its profile with report and send-message buttons. */
    @Test
    public void aContactWithoutAUserIdOpensItsProfile() throws Exception {
        Intent main = MainActivityTest.register();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        MainActivityTest.openTab(main, 1);
        Bundle args = new Bundle();
        args.putString("fragname", ContactListFragment.class.getSimpleName());
        args.putString("contactUserID", "");
        OtherUserProfileFragment profile = new OtherUserProfileFragment();
        profile.setArguments(args);
        MainActivity.showFragment(profile, true);
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.button_otherusersendmsg).getVisibility());
    }
}

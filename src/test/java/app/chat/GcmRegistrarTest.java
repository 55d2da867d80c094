package app.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrarTest {
    private static String register(Activity activity) throws InterruptedException {
        final String[] token = new String[1];
        new GcmRegistrar(activity, text -> token[0] = text);
        for (int i = 0; i < 500 && token[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return token[0];
    }

    @Test
    public void registrationHandsTheTokenOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String token = register(activity);
        assertNotNull(token);
        assertFalse(activity.isFinishing());
    }
}

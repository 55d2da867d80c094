package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.welvebex.welvebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityNewTest {

    @Test
    public void emptyNicknameIsRefused() {
        RegisterActivityNew register = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
        register.findViewById(R.id.register_button).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.error), Shadows.shadowOf(alert).getTitle().toString());
        assertEquals(register.getString(R.string.nameVadidation), Shadows.shadowOf(alert).getMessage().toString());
    }

    /** Accepting the agreement registers; a server that cannot be reached gets the failure alert, whose Retry asks again. */
    @Test
    public void acceptedAgreementRegistersAndAFailedRequestOffersRetry() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("chat.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        RegisterActivityNew register = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
        register.showAgreementDialog();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.agree_terms), Shadows.shadowOf(agreement).getMessage().toString());

        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failure = agreement;
        for (int i = 0; i < 400 && failure == agreement; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            failure = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(register.getString(R.string.key_reg_failed), Shadows.shadowOf(failure).getTitle().toString());

        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(R.string.agree_terms),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A reply that carries no key for the new user gets the failure alert; the main screen does not open. */
    @Test
    public void aReplyWithoutTheKeyDoesNotOpenTheMainScreen() throws Exception {
        HttpServer server = MainActivityTest.emptyReplyServer(new CopyOnWriteArrayList<>());
        System.setProperty("chat.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try {
            RegisterActivityNew register = Robolectric.buildActivity(RegisterActivityNew.class).setup().get();
            register.showAgreementDialog();
            AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlertDialog failure = agreement;
            for (int i = 0; i < 400 && failure == agreement && Shadows.shadowOf(register).peekNextStartedActivity() == null; i++) {
                Thread.sleep(25);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                failure = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNull(Shadows.shadowOf(register).getNextStartedActivity());
            assertEquals(register.getString(R.string.key_reg_failed), Shadows.shadowOf(failure).getTitle().toString());
        } finally {
            System.clearProperty("chat.server");
            server.stop(0);
        }
    }
}

package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.MessageUrlBuilder;
import app.chat.ServerOverride;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.services.ChatWire;
import org.json.JSONArray;

/** The other side rejects an outgoing call: its reject frame, read by the chat service, ends the call with the rejection dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VoiceCallActivityTest {
    @Test
    public void rejectedCallEndsWithTheRejectionDialog() throws Exception {
        // The app's own server requests go to a closed port on this machine.
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
        // The dialog goes on the screen the call was placed from, which the app keeps as current.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The main screen, without its service bound, so the call's own frames are not sent.
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        App.getInstance().setCurrentActivity(chat);
        Intent intent = new Intent().putExtra("calltype", "outgoingvoicecall");
        VoiceCallActivity activity = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
        String frame = MessageUrlBuilder.buildStampedUrlPairAlt("7", "conversation-7");
        String payload = new JSONArray(frame).getJSONObject(3).getString(ChatWire.PAYLOAD_KEY);
        Robolectric.buildService(ChatService.class).get().processIncomingMessage("7", "f1", payload);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.call_rejected_title), Shadows.shadowOf(dialog).getTitle().toString());
        assertTrue(activity.isFinishing());
        System.clearProperty(ServerOverride.PROPERTY);
        MainActivity.instance = null;
    }
}

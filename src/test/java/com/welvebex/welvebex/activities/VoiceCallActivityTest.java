package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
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

/** The other side answers an outgoing call: its frame, read by the chat service, rejects or accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VoiceCallActivityTest {
    private HttpServer server;
    private VoiceCallActivity activity;

    @Before
    public void placeCall() throws Exception {
        // The app's own server requests get a 404 from this machine at once: on a closed port the
        // HTTP client's retries sleep the host's clock past the missed-call timer.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(404, -1); exchange.close(); });
        server.start();
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
        // The dialog goes on the screen the call was placed from, which the app keeps as current.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The main screen, without its service bound, so the call's own frames are not sent.
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        App.getInstance().setCurrentActivity(chat);
        Intent intent = new Intent().putExtra("calltype", "outgoingvoicecall");
        activity = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
    }

    @After
    public void hangUp() {
        // The call's flags are static: each test ends its call.
        VoiceCallActivity.endCallFor(activity);
        server.stop(0);
        System.clearProperty(ServerOverride.PROPERTY);
        MainActivity.instance = null;
    }

    private static void receive(String frame) throws Exception {
        String payload = new JSONArray(frame).getJSONObject(3).getString(ChatWire.PAYLOAD_KEY);
        Robolectric.buildService(ChatService.class).get().processIncomingMessage("7", "f1", payload);
    }

    @Test
    public void rejectedCallEndsWithTheRejectionDialog() throws Exception {
        receive(MessageUrlBuilder.buildStampedUrlPairAlt("7", "conversation-7"));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.call_rejected_title), Shadows.shadowOf(dialog).getTitle().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedCallStaysOpenAndItsTimerShowsTheSeconds() throws Exception {
        receive(MessageUrlBuilder.buildStampedUrlWithSender("conversation-7", "7", "m1"));
        // One tick a second, each a little after the last (the host's frames move its clock too).
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("0:03", activity.timerVoiceText.getText().toString());
        assertFalse(activity.isFinishing());
    }
}

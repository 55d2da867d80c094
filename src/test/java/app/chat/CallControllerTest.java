package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fm.icelink.RelayAuthenticateArgs;
import fm.icelink.RelayAuthenticateResult;
import fm.icelink.Server;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.AudioRenderProvider;
import fm.icelink.webrtc.CreateAudioRenderProviderArgs;
import fm.icelink.webrtc.CreateVideoRenderProviderArgs;
import fm.icelink.webrtc.OutgoingAudioCaptureProvider;
import fm.icelink.webrtc.OutgoingVideoCaptureProvider;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.VideoRenderInitializeArgs;
import fm.icelink.webrtc.VideoRenderProvider;
import stubs.simple.SimpleServer;

/**
 * The two sides of one conversation, each with its own CallController, meet through the SIMPLE
 * signalling server and link over the STUN/TURN Server, both on 127.0.0.1 at their default
 * ports; audio (and in a video call, video) captured on one side is rendered on the other.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {
    private Server server;
    private SimpleServer signalling;

    @Before
    public void startServers() throws Exception {
        System.setProperty(ServerOverride.PROPERTY, "http://127.0.0.1:1");
        server = new Server();
        server.enableRelay(new FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult>() {
            @Override
            public RelayAuthenticateResult invoke(RelayAuthenticateArgs e) {
                return "peer".equals(e.getUsername()) ? new RelayAuthenticateResult("secret") : null;
            }
        });
        server.start("127.0.0.1", 3478);
        signalling = new SimpleServer(3479);
        signalling.start();
    }

    @After
    public void stopServers() throws Exception {
        signalling.stop();
        server.stop();
        System.clearProperty(ServerOverride.PROPERTY);
    }

    static class Inbox<T> extends ConsumerChain<T> {
        final BlockingQueue<Object> items = new LinkedBlockingQueue<Object>();

        @Override
        public void invoke(T item) {
            items.add(item == null ? "ok" : item);
        }

        Object next() throws InterruptedException {
            return items.poll(20, TimeUnit.SECONDS);
        }
    }

    static class Speaker extends AudioRenderProvider {
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();

        @Override
        public void initialize(AudioRenderInitializeArgs args) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void render(AudioBuffer buffer) {
            frames.add(buffer.getData());
        }
    }

    static class Screen extends VideoRenderProvider {
        final BlockingQueue<VideoBuffer> frames = new LinkedBlockingQueue<VideoBuffer>();

        @Override
        public Object getControl() {
            return null;
        }

        @Override
        public void initialize(VideoRenderInitializeArgs args) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public void render(VideoBuffer buffer) {
            frames.add(buffer);
        }
    }

    /** A voice call's side, or with a camera and a screen a video call's. */
    private CallController side(final Speaker speaker, OutgoingAudioCaptureProvider microphone, OutgoingVideoCaptureProvider camera, final Screen screen) throws Exception {
        Intent intent = new Intent().putExtra("calltype", camera == null ? "outgoingvoicecall" : "outgoingvideocall");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        CallController controller = CallController.create(activity);
        controller.setConversationId("conversation-7");
        controller.mediaArgs.setAudioCaptureProvider(microphone);
        controller.mediaArgs.setCreateAudioRenderProvider(new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
            @Override
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args) {
                return speaker;
            }
        });
        if (camera != null) {
            controller.mediaArgs.setVideoCaptureProvider(camera);
            controller.mediaArgs.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
                @Override
                public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args) {
                    return screen;
                }
            });
        }
        Inbox<String> ready = new Inbox<String>();
        controller.init(null, ready);
        assertEquals("ok", ready.next());
        return controller;
    }

    /** Relayed candidates only, so every packet goes through the Server on 127.0.0.1. */
    private static void relayOnly(CallController controller) {
        controller.conference.setRelayUsername("peer");
        controller.conference.setRelayPassword("secret");
        controller.conference.setSuppressPrivateCandidates(true);
        controller.conference.setSuppressPublicCandidates(true);
    }

    /** What a call screen is told, in order; held here, as the notifier holds listeners weakly. */
    private final List<String> screen = new ArrayList<String>();
    private final StateListener listener = new StateListener() {
        public void onLoad() { screen.add("load"); }
        public void onEmpty() { screen.add("empty"); }
        public void onRetry() { screen.add("retry"); }
    };

    /** Runs the main looper until the state was told count times. */
    private static List<String> idleUntil(List<String> screen, String state, int count) throws InterruptedException {
        for (int i = 0; i < 200 && Collections.frequency(screen, state) < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    /**
     * The callee answers first (connect, startMedia); the caller follows on the accept frame. Both
     * links come up, relayed; returns the callee's status, which hears its link go down later.
     */
    private static Inbox<String> link(CallController caller, CallController callee) throws Exception {
        Inbox<String> callerStatus = new Inbox<String>(), calleeStatus = new Inbox<String>();
        caller.setStatusHandler(callerStatus);
        callee.setStatusHandler(calleeStatus);
        callee.connect();
        relayOnly(callee);
        callee.startMedia();
        caller.connect();
        relayOnly(caller);
        caller.start();

        assertTrue(String.valueOf(callerStatus.items), String.valueOf(callerStatus.next()).startsWith("link up"));
        assertTrue(String.valueOf(calleeStatus.next()).startsWith("link up"));
        assertTrue(caller.conference.getLinks()[0].getIsRelayed());
        return calleeStatus;
    }

    @Test
    public void bothSidesOfAConversationLinkAndCarryAudio() throws Exception {
        OutgoingAudioCaptureProvider microphone = new OutgoingAudioCaptureProvider();
        Speaker callerSpeaker = new Speaker(), calleeSpeaker = new Speaker();
        CallController caller = side(callerSpeaker, microphone, null, null);
        CallController callee = side(calleeSpeaker, new OutgoingAudioCaptureProvider(), null, null);
        StateNotifier.getInstance(RuntimeEnvironment.getApplication()).register(listener);
        Inbox<String> calleeStatus = link(caller, callee);
        // The call screen hears that the call is through (its no-answer timer stops).
        assertEquals(Arrays.asList("load", "load"), idleUntil(screen, "load", 2));

        int bytes = microphone.getDesiredClockRate() * microphone.getDesiredChannels() * 2 / 50;
        byte[] tone = new byte[bytes];
        for (int i = 0; i < bytes; i += 2) {
            tone[i + 1] = (byte) ((i / 2) % 16 < 8 ? 40 : -40);
        }
        byte[] heard = null;
        for (int i = 0; i < 50 && heard == null; i++) {
            microphone.addFrame(new AudioBuffer(tone.clone()));
            heard = calleeSpeaker.frames.poll(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(heard != null && heard.length > 0);

        // The caller hangs up: the callee's link goes down and its screen ends the call.
        caller.disconnect();
        caller.release();
        assertTrue(String.valueOf(calleeStatus.next()).startsWith("link down"));
        assertTrue(idleUntil(screen, "retry", 1).contains("retry"));
        callee.disconnect();
        callee.release();
    }

    /** Feeds BGR frames to the camera until the screen renders one of their size. */
    private static boolean carries(OutgoingVideoCaptureProvider camera, Screen screen) throws Exception {
        byte[] frame = new byte[64 * 48 * 3];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i % 192);
        }
        for (int i = 0; i < 50; i++) {
            camera.addFrame(new VideoBuffer(64, 48, new VideoPlane(frame.clone(), 64 * 3)));
            VideoBuffer seen = screen.frames.poll(100, TimeUnit.MILLISECONDS);
            if (seen != null) {
                return seen.getWidth() == 64 && seen.getHeight() == 48;
            }
        }
        return false;
    }

    @Test
    public void aVideoCallCarriesFramesEachWay() throws Exception {
        OutgoingVideoCaptureProvider callerCamera = new OutgoingVideoCaptureProvider(), calleeCamera = new OutgoingVideoCaptureProvider();
        Screen callerScreen = new Screen(), calleeScreen = new Screen();
        CallController caller = side(new Speaker(), new OutgoingAudioCaptureProvider(), callerCamera, callerScreen);
        CallController callee = side(new Speaker(), new OutgoingAudioCaptureProvider(), calleeCamera, calleeScreen);
        link(caller, callee);

        assertTrue(carries(callerCamera, calleeScreen));
        assertTrue(carries(calleeCamera, callerScreen));
        caller.disconnect();
        caller.release();
        callee.disconnect();
        callee.release();
    }
}

package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.view.TextureView;
import app.chat.ConsumerChain;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

/**
 * The Android capture and render providers over Robolectric's AudioRecord, AudioTrack and Camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidProvidersTest {
    @After
    public void clear() {
        ShadowAudioRecord.clearSource();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void audioCaptureRaisesWhatTheRecorderReads() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (byte) i;
                try { Thread.sleep(5); } catch (InterruptedException e) { }
                return size;
            }
        });
        AndroidAudioCaptureProvider provider = new AndroidAudioCaptureProvider(RuntimeEnvironment.getApplication());
        final ArrayBlockingQueue<AudioBuffer> frames = new ArrayBlockingQueue<AudioBuffer>(4);
        provider.addOnFrame(new ConsumerChain<AudioFrameCapturedArgs>() {
            public void invoke(AudioFrameCapturedArgs args) { frames.offer(args.getBuffer()); }
        });
        AudioCaptureInitializeArgs args = new AudioCaptureInitializeArgs();
        args.setClockRate(16000);
        args.setChannels(1);
        provider.initializeInternal(args);
        assertTrue(provider.startInternal());
        AudioBuffer frame = frames.poll(5, TimeUnit.SECONDS);
        provider.stop();
        assertNotNull(frame);
        // 20 ms of 16 kHz mono.
        assertEquals(640, frame.getLength());
        assertEquals(7, frame.getData()[frame.getIndex() + 7]);
    }

    @Test
    public void audioRenderPlaysTheQueuedBytesInOrder() throws Exception {
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, android.media.AudioFormat format) {
                synchronized (played) { played.write(data, 0, data.length); }
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        AndroidAudioRenderProvider provider = new AndroidAudioRenderProvider();
        AudioRenderInitializeArgs args = new AudioRenderInitializeArgs();
        args.setClockRate(8000);
        args.setChannels(1);
        provider.initializeInternal(args);
        byte[] pcm = new byte[324];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i % 100 + 1);
        for (int n = 0; n < 10; n++) provider.render(new AudioBuffer(pcm, 2, 320));
        byte[] expected = Arrays.copyOfRange(pcm, 2, 322);
        long deadline = System.currentTimeMillis() + 5000;
        boolean found = false;
        while (!found && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            byte[] out;
            synchronized (played) { out = played.toByteArray(); }
            for (int i = 0; !found && i + expected.length <= out.length; i++) {
                found = out[i] == expected[0] && Arrays.equals(Arrays.copyOfRange(out, i, i + expected.length), expected);
            }
        }
        provider.destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertTrue(found);
    }

    @Test
    public void videoCaptureRaisesCameraPreviewFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        AndroidVideoCaptureProvider provider = new AndroidVideoCaptureProvider(app);
        final ArrayBlockingQueue<VideoBuffer> frames = new ArrayBlockingQueue<VideoBuffer>(4);
        provider.addOnFrame(new ConsumerChain<VideoFrameCapturedArgs>() {
            public void invoke(VideoFrameCapturedArgs args) { frames.offer(args.getBuffer()); }
        });
        VideoCaptureInitializeArgs args = new VideoCaptureInitializeArgs();
        args.setWidth(320);
        args.setHeight(240);
        args.setFrameRate(15);
        provider.initializeInternal(args);
        assertTrue(provider.startInternal());
        assertEquals(0, provider.getDeviceNumber());
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        nv21[5] = 42;
        shadowOf(provider.getCamera()).invokePreviewCallback(nv21);
        VideoBuffer frame = frames.poll(5, TimeUnit.SECONDS);
        provider.stop();
        assertNotNull(frame);
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
        // Front camera at orientation 270 on an unturned display: shown turned by 270 degrees.
        assertEquals(270, frame.getRotate());
        assertEquals(320, frame.getPlane().getStride());
        assertEquals(nv21.length, frame.getPlane().getLength());
        assertEquals(42, frame.getPlane().getData()[5]);
    }

    @Test
    public void videoPreviewRestartsOnTheNewTextureAfterTheOldIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AndroidVideoCaptureProvider provider = new AndroidVideoCaptureProvider(app);
        VideoCaptureInitializeArgs args = new VideoCaptureInitializeArgs();
        args.setWidth(320);
        args.setHeight(240);
        args.setFrameRate(15);
        provider.initializeInternal(args);
        assertTrue(provider.startInternal());
        TextureView.SurfaceTextureListener view = ((TextureView) provider.getPreviewControl()).getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(texture, 320, 240);
        view.onSurfaceTextureDestroyed(texture);
        boolean previewingReleased = shadowOf(provider.getCamera()).isPreviewing();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        boolean previewingNew = shadowOf(provider.getCamera()).isPreviewing();
        provider.stop();
        assertFalse(previewingReleased);
        assertTrue(previewingNew);
    }

    @Test
    public void videoCaptureStopsThatNeverStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AndroidVideoCaptureProvider provider = new AndroidVideoCaptureProvider(app);
        VideoCaptureInitializeArgs args = new VideoCaptureInitializeArgs();
        args.setWidth(320);
        args.setHeight(240);
        args.setFrameRate(15);
        provider.initializeInternal(args);
        Thread stopping = new Thread(provider::stop);
        stopping.setDaemon(true);
        stopping.start();
        stopping.join(5000);
        assertFalse(stopping.isAlive());
    }
}

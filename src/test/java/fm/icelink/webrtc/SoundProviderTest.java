package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.ConsumerChain;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;
import org.junit.Test;

/**
 * The Java Sound providers over a test mixer (registered in META-INF/services) that offers only
 * 48 kHz stereo 16-bit lines: its capture line reads a tone, its playback line keeps what is
 * written and plays nothing.
 */
public class SoundProviderTest {
    static final AudioFormat FORMAT = new AudioFormat(48000, 16, 2, true, false);
    static final Mixer.Info INFO = new Mixer.Info("Test Mixer", "test", "tone in, sink out", "1") { };
    static final ByteArrayOutputStream SINK = new ByteArrayOutputStream();

    public static class TestMixerProvider extends MixerProvider {
        public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }
        public Mixer getMixer(Mixer.Info info) { return (Mixer) proxy(Mixer.class); }
    }

    static boolean supported(Line.Info info) {
        Class<?> c = info.getLineClass();
        if (c != TargetDataLine.class && c != SourceDataLine.class) return false;
        if (info instanceof DataLine.Info) {
            for (AudioFormat f : ((DataLine.Info) info).getFormats()) if (!FORMAT.matches(f)) return false;
        }
        return true;
    }

    static Object proxy(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            switch (m.getName()) {
                case "getMixerInfo": return INFO;
                case "isLineSupported": return supported((Line.Info) a[0]);
                case "getLine": return proxy(((Line.Info) a[0]).getLineClass());
                case "getSourceLineInfo": case "getTargetLineInfo": return new Line.Info[0];
                case "getFormat": return FORMAT;
                case "getLongFramePosition": return 0L;
                case "read": {
                    byte[] b = (byte[]) a[0];
                    for (int i = 0; i < (int) a[2]; i += 2) b[(int) a[1] + i + 1] = (byte) (40 * Math.sin(i / 20.0));
                    Thread.sleep(10);
                    return a[2];
                }
                case "write": synchronized (SINK) { SINK.write((byte[]) a[0], (int) a[1], (int) a[2]); } return a[2];
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return type.getSimpleName();
                default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? (Object) (-1) : null;
            }
        });
    }

    @Test
    public void captureFallsBackToTheMixerFormatAndResamplesToTheDesiredOne() throws Exception {
        SoundAudioCaptureProvider provider = new SoundAudioCaptureProvider();
        final ArrayBlockingQueue<AudioBuffer> frames = new ArrayBlockingQueue<AudioBuffer>(64);
        provider.addOnFrame(new ConsumerChain<AudioFrameCapturedArgs>() {
            public void invoke(AudioFrameCapturedArgs args) { frames.offer(args.getBuffer()); }
        });
        AudioCaptureInitializeArgs args = new AudioCaptureInitializeArgs();
        args.setClockRate(8000);
        args.setChannels(1);
        provider.initializeInternal(args);
        assertTrue(provider.startInternal());
        AudioBuffer frame = frames.poll(5, TimeUnit.SECONDS);
        provider.stop();
        // 100 ms read at 48 kHz stereo (19200 bytes) arrives as 100 ms of 8 kHz mono.
        assertEquals(1600, frame.getLength());
        assertEquals("Test Mixer", provider.getLabel());
        assertEquals("Test Mixer", provider.getDeviceNames()[0]);
    }

    @Test
    public void renderWritesToTheLineAndDropsOnceTheQueueIsFull() throws Exception {
        SoundAudioRenderProvider provider = new SoundAudioRenderProvider();
        AudioRenderInitializeArgs args = new AudioRenderInitializeArgs();
        args.setClockRate(48000);
        args.setChannels(2);
        provider.initialize(args);
        SINK.reset();
        byte[] pcm = new byte[3840];
        provider.render(new AudioBuffer(pcm, 0, pcm.length));
        assertEquals(pcm.length, SINK.size());
        // The test line plays nothing, so the queue only grows; well past the limit, buffers stop
        // reaching the line.
        for (int i = 0; i < 100; i++) provider.render(new AudioBuffer(pcm, 0, pcm.length));
        assertTrue(SINK.size() < 101 * pcm.length);
        provider.destroy();
    }
}

package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.ConsumerChain;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class AudioMixerTest {
    private static AudioBuffer tone(short sample) {
        byte[] data = new byte[320];
        for (int i = 0; i < data.length; i += 2) {
            SoundUtility.writePcmShort(sample, data, i);
        }
        return new AudioBuffer(data);
    }

    @Test
    public void mixedFrameIsTheSampleSumOfItsSources() throws Exception {
        AudioMixer mixer = new AudioMixer(8000, 1, 20);
        final byte[][] mixed = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        mixer.addOnFrame(new ConsumerChain<AudioBuffer>() {
            @Override
            public void invoke(AudioBuffer frame) {
                if (mixed[0] == null && SoundUtility.readPcmShort(frame.getData(), frame.getIndex()) != 0) {
                    mixed[0] = frame.getData().clone();
                    done.countDown();
                }
            }
        });
        mixer.addSourceFrame("a", tone((short) 200));
        mixer.addSourceFrame("b", tone((short) 100));
        mixer.start();
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            mixer.stop();
        }
        assertEquals(320, mixed[0].length);
        // Adding the bytes instead of the samples would give 44 (the low byte's carry lost).
        for (int i = 0; i < 320; i += 2) {
            assertEquals(300, SoundUtility.readPcmShort(mixed[0], i));
        }
    }

    @Test
    public void mixerStartsAgainAfterAFrameHandlerFails() throws Exception {
        AudioMixer mixer = new AudioMixer(8000, 1, 20);
        final CountDownLatch failed = new CountDownLatch(1);
        final CountDownLatch mixing = new CountDownLatch(1);
        mixer.addOnFrame(new ConsumerChain<AudioBuffer>() {
            @Override
            public void invoke(AudioBuffer frame) {
                if (failed.getCount() > 0) {
                    failed.countDown();
                    throw new IllegalStateException("handler failed");
                }
                mixing.countDown();
            }
        });
        mixer.start();
        try {
            assertTrue(failed.await(5, TimeUnit.SECONDS));
            boolean restarted = false;
            for (int n = 0; n < 50 && !restarted; n++) {
                Thread.sleep(20);
                restarted = mixer.start();
            }
            assertTrue(restarted);
            assertTrue(mixing.await(5, TimeUnit.SECONDS));
        } finally {
            mixer.stop();
        }
    }
}

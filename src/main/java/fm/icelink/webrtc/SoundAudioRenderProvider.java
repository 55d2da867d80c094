/*
 * Plays decoded audio through a Java Sound SourceDataLine and keeps playback latency bounded.
 * initialize opens a 16-bit line at the given rate and channel count and derives queue limits from
 * the static maximum queue length. render measures how much written audio has not yet played. Once
 * that exceeds the maximum, it drops incoming buffers until the backlog drains to half the
 * maximum.
 */
package fm.icelink.webrtc;

import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import app.chat.LogDispatcher;

public class SoundAudioRenderProvider extends AudioRenderProvider
{
    /**
     * Static, so the value is shared by all instances and read only in initialize. A change
     * therefore affects only later initializations.
     */
    private static int maxQueueLengthMillis = 250;

	public static void setMaxQueueLengthMillis(int value) {
		maxQueueLengthMillis = value;
	}

	public static int getMaxQueueLengthMillis() {
		return maxQueueLengthMillis;
	}

    public SoundAudioRenderProvider()
    {
    }

    private SourceDataLine line = null;
    private int sampleLength = 2;
    private int clockRate;
    private int channels;
    private int maxSamples = 0;
    private int cutSamples = 0;
    private int maxBytes = 0;
    private boolean cutting = false;
    private long writtenSamples = 0;

    @Override
    public void initialize(AudioRenderInitializeArgs args) throws LineUnavailableException
    {
        clockRate = args.getClockRate();
        channels = args.getChannels();

        LogDispatcher.info(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", clockRate, channels));

        float maxQueueLengthSeconds = maxQueueLengthMillis / 1000f;
        // At 48000 Hz stereo with 250 ms: maxSamples = 2 * 48000 * 0.25 = 24000, cutSamples =
        // 12000, and maxBytes = 48000.
        maxSamples = (int)(channels * clockRate * maxQueueLengthSeconds);
        cutSamples = (int)(channels * clockRate * maxQueueLengthSeconds / 2);
        maxBytes = maxSamples * sampleLength;

        if(LogDispatcher.isDebugEnabled())
        {
            LogDispatcher.debug(String.format(
                Locale.getDefault(),
                "Audio render queue limits: %d max samples (%d bytes)",
                maxSamples, maxBytes));
        }

        AudioFormat audioFormat = new AudioFormat(clockRate, 16, channels, true, false);
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);

        line = (SourceDataLine)AudioSystem.getLine(info);
        line.open(audioFormat);

        line.start();
    }

    @Override
    public void render(AudioBuffer audioBuffer)
    {
        long currentFrame = line.getLongFramePosition();
        // Samples (frames times channels) written but not yet played.
        long queueLength = (writtenSamples - currentFrame) * channels;

        // Hysteresis: buffers are dropped until the backlog falls to cutSamples, and the buffer
        // that brings it there is written. For example, 13000 pending stereo frames give 26000
        // samples, which is above 24000, so dropping starts and lasts until 6000 or fewer frames
        // remain.
        if(cutting)
        {
            if(queueLength <= cutSamples)
            {
                cutting = false;
            }
        }
        else if(queueLength > maxSamples)
        {
            LogDispatcher.debug(String.format(
                Locale.getDefault(),
                "Audio render queue exceeded %d samples. Trimming to %d samples.", 
                maxSamples, cutSamples));

            cutting = true;
        }

        if(!cutting)
        {
            int bytesWritten = line.write(audioBuffer.getData(), audioBuffer.getIndex(), audioBuffer.getLength());
            // Divides by the frame size in bytes, so this adds frames to match
            // getLongFramePosition.
            writtenSamples += bytesWritten / (sampleLength * channels);
        }
    }

    @Override
    public void destroy() 
    {
        // Does nothing when initialize never opened a line.
        if (line != null)
        {
            line.stop();
            line.close();
        }
    }
}

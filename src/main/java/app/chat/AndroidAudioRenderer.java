package app.chat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Locale;

/**
 * Plays 16-bit PCM through an AudioTrack. render queues the bytes it is given; an
 * AudioWriterThread takes them from the queue in sleepIntervalMs chunks (silence while too little
 * is queued) and writes them to the track.
 */
public class AndroidAudioRenderer {
    // State shared with AudioWriterThread.
    int bufferSize;
    LogListener logListener;
    volatile boolean running;
    volatile long bytesWritten;
    volatile long bytesConsumed;
    int sampleRate;
    int minBufferedMs = 60;
    int sleepIntervalMs = 20;
    int startDelayTicks = 2;
    volatile boolean finished;
    AudioTrack line;

    private int channels;
    private byte[] queue;
    private int readPosition;
    private AudioWriterThread writer;

    public void initialize(LogListener logListener, int sampleRate, int channels) {
        this.logListener = logListener;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bufferSize = sampleRate * sleepIntervalMs / 1000 * channels * 2;
        // One second of audio; when the writer falls that far behind, the oldest bytes are dropped.
        this.queue = new byte[sampleRate * channels * 2];
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        line = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, bufferSize * 4), AudioTrack.MODE_STREAM);
        running = true;
        finished = false;
        writer = new AudioWriterThread(this, channels, 2);
        writer.start();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The track plays at the asked rate, so no resampling is needed before render. */
    public int getDeviceSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /** Queues the buffer's bytes from its index for its length. */
    public synchronized void render(CapturedBuffer buffer) {
        byte[] data = buffer.getBuffer();
        int length = buffer.getLength();
        int overflow = (int) (bytesWritten - bytesConsumed) + length - queue.length;
        if (overflow > 0) {
            readPosition = (readPosition + overflow) % queue.length;
            bytesConsumed += overflow;
            logListener.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer overrun. Dropping %d bytes.", overflow));
        }
        int writePosition = (int) ((readPosition + (bytesWritten - bytesConsumed)) % queue.length);
        for (int i = 0; i < length; i++) {
            queue[(writePosition + i) % queue.length] = data[buffer.getIndex() + i];
        }
        bytesWritten += length;
    }

    /** Takes length queued bytes into buffer at index. */
    synchronized void fillBuffer(byte[] buffer, int index, int length) {
        for (int i = 0; i < length; i++) {
            buffer[index + i] = queue[(readPosition + i) % queue.length];
        }
        readPosition = (readPosition + length) % queue.length;
        bytesConsumed += length;
    }

    public void destroy() {
        if (!running) {
            return;
        }
        running = false;
        try {
            writer.join(1000);
        } catch (InterruptedException ignored) {
        }
        line.release();
    }
}

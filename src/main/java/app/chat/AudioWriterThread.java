/*
 * Feeds an audio output line from the renderer's queued bytes on its own thread. It writes one
 * fixed-size chunk for each sleep interval that has passed, and writes silence when too little
 * audio has been buffered. It reads the renderer's shared counters and settings and starts
 * playback after a short warm-up. On exit it stops the line and raises the finished flag.
 */
package app.chat;

import android.os.Process;

import java.util.Arrays;
import java.util.Locale;

class AudioWriterThread extends Thread {
    final int channelCount;
    final int sampleSizeBytes;
    final AndroidAudioRenderer source;

    AudioWriterThread(AndroidAudioRenderer source, int channelCount, int sampleSizeBytes) {
        this.source = source;
        this.channelCount = channelCount;
        this.sampleSizeBytes = sampleSizeBytes;
    }

    public void run() {
        // Raise this thread to urgent-audio priority unless it already has it, so chunk writes
        // keep pace with playback.
        int begin = Process.getThreadPriority(Process.myTid());

        if (begin != Process.THREAD_PRIORITY_URGENT_AUDIO) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        }

        long ticksPassed = 0;
        long startMilliseconds = System.nanoTime();
        long now = 0;
        int bytesQueued;
        byte[] buffer = new byte[source.bufferSize];

        source.logListener.onDebugMessageLogged(String.format(Locale.getDefault(), "Rendering audio in %d byte chunks.", source.bufferSize));

        while (source.running) {
            // Elapsed milliseconds since the loop began. The inner loop writes chunks until now
            // catches up: renderTime 25 with a 10 ms interval writes at 0, 10 and 20 and leaves
            // now at 30.
            long renderTime = (System.nanoTime() - startMilliseconds) / 1000000;

            while (now < renderTime) {
                bytesQueued = (int) (source.bytesWritten - source.bytesConsumed);

                // Until the bytes written add up to minBufferedMs of audio, the queue counts as
                // empty and silence goes out. Stereo 16-bit at 48000 Hz is 192000 bytes per
                // second, so 9600 bytes is 50 ms.
                if ((int) ((source.bytesWritten * 1000L) / (channelCount * sampleSizeBytes * source.sampleRate)) < source.minBufferedMs) {
                    bytesQueued = 0;
                }

                if (source.bufferSize <= bytesQueued) {
                    source.fillBuffer(buffer, 0, source.bufferSize);
                } else if (bytesQueued == 0) {
                    Arrays.fill(buffer, 0, source.bufferSize, (byte) 0);
                } else {
                    source.fillBuffer(buffer, 0, bytesQueued);
                    int bytesMissing = source.bufferSize - bytesQueued;
                    Arrays.fill(buffer, bytesQueued, bytesQueued + bytesMissing, (byte) 0);
                    // The padding is converted to milliseconds at the same byte rate: 1920 missing
                    // bytes at 192000 bytes per second is 10 ms.
                    source.logListener.onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer underrun. Padding %dms of silence.", bytesMissing * 1000 / (channelCount * sampleSizeBytes * source.sampleRate)));
                }

                source.line.write(buffer, 0, source.bufferSize);
                now += source.sleepIntervalMs;
            }

            // play() is reached only when startDelayTicks is at least 2.
            if (ticksPassed < source.startDelayTicks) {
                ticksPassed++;

                if (ticksPassed == 2) {
                    // Start playback on the second tick.
                    source.line.play();
                }

            }

            try {
                Thread.sleep(source.sleepIntervalMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        source.line.stop();
        source.finished = true;
    }
}

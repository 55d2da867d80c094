package app.chat;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records 16-bit PCM from the device microphone with AudioRecord and hands each 20 ms read to the
 * capture listener as a CapturedBuffer (data, index 0, length). If the device refuses the asked
 * sample rate, it records at 44100 Hz and getDeviceSampleRate tells the rate it got.
 */
public class AndroidAudioCapturer {
    private static int defaultAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static boolean defaultUseAcousticEchoCanceler = true;
    private static boolean defaultUseAutomaticGainControl = true;
    private static boolean defaultUseNoiseSuppressor = true;

    private final Context context;
    private int audioSource = defaultAudioSource;
    private boolean useAcousticEchoCanceler = defaultUseAcousticEchoCanceler;
    private boolean useAutomaticGainControl = defaultUseAutomaticGainControl;
    private boolean useNoiseSuppressor = defaultUseNoiseSuppressor;
    private int deviceNumber;
    private int sampleRate = 48000;
    private int deviceSampleRate = 48000;
    private int channels = 1;
    private int bufferSize;
    private CaptureListener captureListener;
    private AudioRecord record;
    private final List<AudioEffect> effects = new ArrayList<AudioEffect>();
    private volatile boolean running;
    private Thread thread;

    public AndroidAudioCapturer(Context context) {
        this.context = context;
    }

    public static int getDefaultAudioSource() { return defaultAudioSource; }
    public static void setDefaultAudioSource(int value) { defaultAudioSource = value; }
    public static boolean getDefaultUseAcousticEchoCanceler() { return defaultUseAcousticEchoCanceler; }
    public static void setDefaultUseAcousticEchoCanceler(boolean value) { defaultUseAcousticEchoCanceler = value; }
    public static boolean getDefaultUseAutomaticGainControl() { return defaultUseAutomaticGainControl; }
    public static void setDefaultUseAutomaticGainControl(boolean value) { defaultUseAutomaticGainControl = value; }
    public static boolean getDefaultUseNoiseSuppressor() { return defaultUseNoiseSuppressor; }
    public static void setDefaultUseNoiseSuppressor(boolean value) { defaultUseNoiseSuppressor = value; }

    public int getAudioSource() { return audioSource; }
    public void setAudioSource(int value) { audioSource = value; }
    public boolean getUseAcousticEchoCanceler() { return useAcousticEchoCanceler; }
    public void setUseAcousticEchoCanceler(boolean value) { useAcousticEchoCanceler = value; }
    public boolean getUseAutomaticGainControl() { return useAutomaticGainControl; }
    public void setUseAutomaticGainControl(boolean value) { useAutomaticGainControl = value; }
    public boolean getUseNoiseSuppressor() { return useNoiseSuppressor; }
    public void setUseNoiseSuppressor(boolean value) { useNoiseSuppressor = value; }

    /** The device has one microphone; any number asks for it, so the number is always 0. */
    public int getDeviceNumber() { return deviceNumber; }
    public void setDeviceNumber(int value) { deviceNumber = 0; }

    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int value) { sampleRate = value; }
    public int getDeviceSampleRate() { return deviceSampleRate; }
    public int getChannels() { return channels; }
    public void setChannels(int value) { channels = value; }
    /** Bytes handed on in each captured buffer (20 ms at the device rate). */
    public int getBufferSize() { return bufferSize; }

    public String getLabel() {
        return "Android Microphone";
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    public synchronized boolean start() {
        if (running) {
            return true;
        }
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        deviceSampleRate = sampleRate;
        int minBufferSize = AudioRecord.getMinBufferSize(deviceSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            deviceSampleRate = 44100;
            minBufferSize = AudioRecord.getMinBufferSize(deviceSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        }
        bufferSize = deviceSampleRate / 50 * channels * 2;
        try {
            record = new AudioRecord(audioSource, deviceSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, bufferSize * 4));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                captureListener.onErrorMessageLogged("Could not initialize Android audio recorder.");
                record.release();
                record = null;
                return false;
            }
            addEffects(record.getAudioSessionId());
            record.startRecording();
        } catch (Exception ex) {
            captureListener.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not start Android audio recorder. %s", ex));
            return false;
        }
        running = true;
        final AudioRecord source = record;
        thread = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    byte[] data = new byte[bufferSize];
                    int read = source.read(data, 0, bufferSize);
                    if (read > 0 && running) {
                        CapturedBuffer buffer = new CapturedBuffer();
                        buffer.setBuffer(data);
                        buffer.setIndex(0);
                        buffer.setLength(read);
                        buffer.setTimestamp((int) android.os.SystemClock.elapsedRealtime());
                        captureListener.onBufferCaptured(buffer);
                    } else if (read < 0) {
                        captureListener.onErrorMessageLogged(String.format(Locale.getDefault(), "Android audio read failed (%d).", read));
                        break;
                    }
                }
            }
        });
        thread.start();
        return true;
    }

    private void addEffects(int sessionId) {
        try {
            if (useAcousticEchoCanceler && AcousticEchoCanceler.isAvailable()) {
                enable(AcousticEchoCanceler.create(sessionId));
            }
            if (useAutomaticGainControl && AutomaticGainControl.isAvailable()) {
                enable(AutomaticGainControl.create(sessionId));
            }
            if (useNoiseSuppressor && NoiseSuppressor.isAvailable()) {
                enable(NoiseSuppressor.create(sessionId));
            }
        } catch (Throwable ex) {
            captureListener.onWarnMessageLogged(String.format(Locale.getDefault(), "Could not enable Android audio effects. %s", ex));
        }
    }

    private void enable(AudioEffect effect) {
        if (effect != null) {
            effect.setEnabled(true);
            effects.add(effect);
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            record.stop();
            thread.join(1000);
        } catch (Exception ex) {
            captureListener.onWarnMessageLogged(String.format(Locale.getDefault(), "Could not stop Android audio recorder. %s", ex));
        }
        for (AudioEffect effect : effects) {
            effect.release();
        }
        effects.clear();
        record.release();
        record = null;
    }

    public void destroy() {
        stop();
    }
}

/*
 * Adapts AndroidAudioCapturer to AudioCaptureProvider, with static defaults and per-instance
 * settings forwarded to the capturer. initialize copies the desired device, clock rate and
 * channels onto the capturer and registers this object as its listener. start and onBufferCaptured
 * depend on those values. start opens capture and picks a resampler, and each captured buffer is
 * then resampled, channel-converted and raised as a frame. The capturer's log callbacks go to
 * LogDispatcher.
 */
package fm.icelink.webrtc;

import android.content.Context;

import app.chat.AndroidAudioCapturer;
import app.chat.CaptureListener;
import app.chat.CapturedBuffer;

public class AndroidAudioCaptureProvider extends AudioCaptureProvider implements CaptureListener {

    /**
     * Created in the constructor; the instance settings and lifecycle methods delegate to it.
     */
    private AndroidAudioCapturer capturer;
    /**
     * Rebuilt on every start; null means the device rate already matches the requested rate.
     */
    private Resampler resampler;

    /**
     * These static pairs read and write AndroidAudioCapturer's class-level defaults, not settings
     * of this provider's capturer.
     */
    public static int getDefaultAudioSource() {
        return AndroidAudioCapturer.getDefaultAudioSource();
    }

    public static void setDefaultAudioSource(int value) {
        AndroidAudioCapturer.setDefaultAudioSource(value);
    }

    public static boolean getDefaultUseAcousticEchoCanceler() {
        return AndroidAudioCapturer.getDefaultUseAcousticEchoCanceler();
    }

    public static void setDefaultUseAcousticEchoCanceler(boolean value) {
        AndroidAudioCapturer.setDefaultUseAcousticEchoCanceler(value);
    }

    public static boolean getDefaultUseAutomaticGainControl() {
        return AndroidAudioCapturer.getDefaultUseAutomaticGainControl();
    }

    public static void setDefaultUseAutomaticGainControl(boolean value) {
        AndroidAudioCapturer.setDefaultUseAutomaticGainControl(value);
    }

    public static boolean getDefaultUseNoiseSuppressor() {
        return AndroidAudioCapturer.getDefaultUseNoiseSuppressor();
    }

    public static void setDefaultUseNoiseSuppressor(boolean value) {
        AndroidAudioCapturer.setDefaultUseNoiseSuppressor(value);
    }

    public int getAudioSource() {
        return capturer.getAudioSource();
    }

    public void setAudioSource(int value) {
        capturer.setAudioSource(value);
    }

    public boolean getUseAcousticEchoCanceler() {
        return capturer.getUseAcousticEchoCanceler();
    }

    public void setUseAcousticEchoCanceler(boolean value) {
        capturer.setUseAcousticEchoCanceler(value);
    }

    public boolean getUseAutomaticGainControl() {
        return capturer.getUseAutomaticGainControl();
    }

    public void setUseAutomaticGainControl(boolean value) {
        capturer.setUseAutomaticGainControl(value);
    }

    public boolean getUseNoiseSuppressor() {
        return capturer.getUseNoiseSuppressor();
    }

    public void setUseNoiseSuppressor(boolean value) {
        capturer.setUseNoiseSuppressor(value);
    }

    /**
     * A failure to create the capturer is logged rather than thrown, so construction always
     * completes.
     */
    public AndroidAudioCaptureProvider(Context context) {
        try {
            capturer = new AndroidAudioCapturer(context);
        }
        catch (Exception ex) {
            app.chat.LogDispatcher.error("Could not create Android audio capturer.", ex);
        }
    }

    @Override
    public void initialize(AudioCaptureInitializeArgs args) {

        // -1 is passed when no desired device number is set.
        capturer.setDeviceNumber(this.getDesiredDeviceNumber().hasValue() ? this.getDesiredDeviceNumber().getValue() : -1);
        capturer.setSampleRate(this.getDesiredClockRate());
        capturer.setChannels(this.getDesiredChannels());
        capturer.setCaptureListener(this);

    }

    @Override
    public void destroy() {
        capturer.destroy();
    }

    @Override
    public boolean start() {

        // The device number is applied again so a desired device set after initialize takes
        // effect; after starting, the number the capturer reports is stored on the provider.
        capturer.setDeviceNumber(this.getDesiredDeviceNumber().hasValue() ? this.getDesiredDeviceNumber().getValue() : -1);
        boolean ret = capturer.start();
        this.setDeviceNumber(capturer.getDeviceNumber());

        // A resampler is made only when the device rate differs from the requested rate, for
        // example 44100 against 8000. Otherwise it is set to null.
        if (capturer.getDeviceSampleRate() != capturer.getSampleRate()) {
            resampler = new Resampler(capturer.getDeviceSampleRate(), capturer.getSampleRate());
        }
        else {
            resampler = null;
        }

        // The resampler is chosen whether or not start succeeded.
        return ret;

    }

    @Override
    public void stop() {
        capturer.stop();
    }

    /**
     * Wraps the captured slice, given by index and length within the capturer's array, then
     * resampleAndConvert adjusts its rate and converts from the capturer's channel count to the
     * desired one. A false result or any exception is logged and the buffer is dropped, so nothing
     * is thrown back to the capturer.
     */
    @Override
    public void onBufferCaptured(CapturedBuffer buffer) {

        try {

            // create buffer
            AudioBuffer audioBuffer = new AudioBuffer(buffer.getBuffer(), buffer.getIndex(), buffer.getLength());

            // resample buffer if necessary
            boolean resampled = Resampler.resampleAndConvert(audioBuffer, resampler, capturer.getChannels(), this.getDesiredChannels());
            if (resampled) {
                raiseFrame(audioBuffer);
            }
            else {
                app.chat.LogDispatcher.error("Could not resample/convert captured Android audio.");
            }

        }
        catch (Exception ex) {
            app.chat.LogDispatcher.error("Could not process captured Android audio.", ex);
        }

    }

    @Override
    public String getLabel() {
        return capturer.getLabel();
    }

    @Override
    public String[] getDeviceNames() {
        // Only one name is reported, the capturer's label.
        return new String[] { this.getLabel() };
    }

    // logging methods

    @Override
    public void onDebugMessageLogged(String message) {
        // Each capturer log callback maps to the LogDispatcher method of the same level.
        app.chat.LogDispatcher.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message) {
        app.chat.LogDispatcher.info(message);
    }

    @Override
    public void onWarnMessageLogged(String message) {
        app.chat.LogDispatcher.warn(message);
    }

    @Override
    public void onErrorMessageLogged(String message) {
        app.chat.LogDispatcher.error(message);
    }

    public void onFatalMessageLogged(String message) {
        app.chat.LogDispatcher.fatal(message);
    }

}

/*
 * Plays audio through AndroidAudioRenderer at the provider's clock rate and channel count.
 * initialize sets up the renderer and creates a resampler when the renderer's device rate differs.
 * render then resamples each buffer and converts it to the renderer's channel count, and passes it
 * on as a CapturedBuffer.
 */
package fm.icelink.webrtc;

import app.chat.AndroidAudioRenderer;
import app.chat.CapturedBuffer;
import app.chat.LogListener;

/**
 * Adapts AndroidAudioRenderer to AudioRenderProvider and forwards its log messages to LogDispatcher.
 */
public class AndroidAudioRenderProvider extends AudioRenderProvider implements LogListener {

    // declarations
     
    private AndroidAudioRenderer renderer;
    /**
     * Left null when the renderer's device rate equals its sample rate, and passed to
     * resampleAndConvert as null.
     */
    private Resampler resampler;

    public AndroidAudioRenderProvider() {
        renderer = new AndroidAudioRenderer();
    }

    @Override
    public void initialize(AudioRenderInitializeArgs initializeArgs) throws Exception {
        // This object is the renderer's log listener; the rate and channels come from the
        // provider's own settings.
        renderer.initialize(this, getClockRate(), getChannels());

        // resamplers
        if (renderer.getSampleRate() != renderer.getDeviceSampleRate()) {
            resampler = new Resampler(renderer.getDeviceSampleRate(), renderer.getSampleRate());
        }
    }

    @Override
    public void destroy() {
        renderer.destroy();
    }

    @Override
    public void render(AudioBuffer audioBuffer) {
        // A false result from resampleAndConvert or any exception is logged and the buffer is not
        // rendered; nothing is thrown to the caller.
        try {
            
            // convert and resample audio buffer
            boolean resampled = Resampler.resampleAndConvert(audioBuffer, resampler, getChannels(), renderer.getChannels());
            if (resampled) {
                // The CapturedBuffer carries the converted buffer's index, length and data into
                // the renderer.
                CapturedBuffer capturedBuffer = new CapturedBuffer();
                capturedBuffer.setIndex(audioBuffer.getIndex());
                capturedBuffer.setLength(audioBuffer.getLength());
                capturedBuffer.setBuffer(audioBuffer.getData());
                renderer.render(capturedBuffer);
            }
            else {
                app.chat.LogDispatcher.error("Could not resample/convert Android audio to be rendered.");
            }

        } catch (Exception ex) {
            app.chat.LogDispatcher.error("Could not process Android audio to be rendered.", ex);
        }
    }

    // logging methods

    @Override
    public void onDebugMessageLogged(String message) {
        app.chat.LogDispatcher.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message) {
        app.chat.LogDispatcher.info(message);
    }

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

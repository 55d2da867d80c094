/*
 * Exposes Android audio playback to ActionScript through a native extension context.
 * renderInternal takes PCMU bytes from an ActionScript ByteArray, decodes them with a decoder
 * fixed at 8000 Hz mono, and hands the resulting AudioBuffer to the wrapped
 * AndroidAudioRenderProvider. initializeInternal and destroyInternal forward straight to that
 * provider. Every handler logs exceptions rather than passing them back, and returns null.
 */
package fm.icelink.webrtc;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.icelink.AdobeLogProvider;
import fm.icelink.AdobeUtil;

import java.util.HashMap;
import java.util.Map;

public class AdobeAudioRenderProvider extends FREContext {

    // declarations

    AndroidAudioRenderProvider provider;
    PcmuCodec codec;

    class InitializeInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                String argsJS = AdobeUtil.toString(args[0]);
                provider.initializeInternal(AudioRenderInitializeArgs.fromJson(argsJS));
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioRenderProvider.initializeInternal.", ex);
            }

            return null;
        }
    }

    class DestroyInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                provider.destroyInternal();
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioRenderProvider.destroyInternal.", ex);
            }

            return null;
        }
    }

    class RenderInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // args[0] is a ByteArray of encoded audio, and args[1] and args[2] pick the slice
                // that AdobeUtil.toData extracts; the slice is decoded into one AudioBuffer and
                // rendered, and any failure along the way is logged.
                FREByteArray framesJS = (FREByteArray)args[0];
                int framePosition = args[1].getAsInt();
                int frameCount = args[2].getAsInt();
                byte[] data =  AdobeUtil.toData(framesJS, framePosition, frameCount);
                AudioBuffer buffer = AdobeAudioRenderProvider.this.codec.decodeInternal(data);
                provider.renderInternal(buffer);
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioRenderProvider.renderInternal.", ex);
            }

            return null;
        }
    }

    public AdobeAudioRenderProvider() {
        
        // call base
        super();

        // set up log context
        AdobeLogProvider.addContext(this);

        // initialize codec
        codec = new PcmuCodec();
        try {
            // Decoder settings are fixed at PCMU, 8000 Hz, one channel; an initialize failure is
            // logged and the provider is still created.
            codec.initialize(CodecUsage.Decoder, null, null, null, null, "PCMU", 8000, 1);
        }
        catch (Exception ex) {
            app.chat.LogDispatcher.error("Could not initialize PCMU codec for Adobe native audio render.", ex);
        }

        // initialize provider
        provider = new AndroidAudioRenderProvider();

    }

    /**
     * Releases the decoder and unregisters this context from AdobeLogProvider.
     */
    public void dispose() {

        // destroy codec
        codec.destroyInternal();

        // dispose context
        AdobeLogProvider.removeContext(this);

    }

    /**
     * Only these three names are callable from ActionScript; a new map is built on each call.
     */
    public Map<String, FREFunction> getFunctions() {

        // define functions callable from ActionScript
        Map<String, FREFunction> ret = new HashMap<String, FREFunction>();
        ret.put("initializeInternal", new InitializeInternal());
        ret.put("destroyInternal", new DestroyInternal());
        ret.put("renderInternal", new RenderInternal());

        // return result
        return ret;

    }

}

/*
 * Bridges Android audio capture to ActionScript through a native extension context. Each captured
 * buffer is muted when the provider is muted, encoded as PCMU at 8000 Hz mono, and its frames are
 * queued. A "raiseFrames" status event then tells ActionScript how many frames are waiting, and
 * ActionScript fetches that many by calling getFrames. raiseFrame pushes to the queue and
 * getFrames pops from it, and both go through framesQueueLock. The other exposed functions forward
 * to the wrapped AndroidAudioCaptureProvider and log any exception instead of passing it back.
 */
package fm.icelink.webrtc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.icelink.AdobeLogProvider;
import fm.icelink.AdobeUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdobeAudioCaptureProvider extends FREContext {

    // declarations

    private Queue<byte[]> framesQueue = new LinkedList<byte[]>();
    /**
     * Guards framesQueue, since LinkedList does no locking of its own; pushFrames and popFrames
     * both hold it.
     */
    private Object framesQueueLock = new Object();

    /**
     * Built in the constructor as an anonymous subclass whose raiseFrame feeds the queue.
     */
    AndroidAudioCaptureProvider provider;
    PcmuCodec codec;

    class InitializeInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // args[0] holds the initialize arguments as JSON text; a parse or initialize
                // failure is logged, and null is returned either way.
                String argsJS = AdobeUtil.toString(args[0]);
                provider.initializeInternal(AudioCaptureInitializeArgs.fromJson(argsJS));
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.initializeInternal.", ex);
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
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.destroyInternal.", ex);
            }

            return null;
        }
    }

    class StartInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject value = null;
            try {
                // If startInternal throws, value stays null, so ActionScript receives null rather
                // than false.
                value = FREObject.newObject(provider.startInternal());
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.startInternal.", ex);
            }

            return value;
        }
    }

    class StopInternal implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                provider.stopInternal();
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.stopInternal.", ex);
            }

            return null;
        }
    }

    class GetDeviceNames implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject value = null;
            try {
                value = AdobeUtil.fromStrings(provider.getDeviceNames());
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.getDeviceNames.", ex);
            }

            return value;
        }
    }

    class GetLabel implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            FREObject value = null;
            try {
                value = FREObject.newObject(provider.getLabel());
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.getLabel.", ex);
            }

            return value;
        }
    }

    class GetFrames implements FREFunction {
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                // frameCount should be the count sent with the matching raiseFrames event; asking
                // for more than are queued makes popFrames throw NoSuchElementException, which is
                // logged here and leaves the ActionScript data unset.
                int frameCount = args[0].getAsInt();
                byte[][] frames = AdobeAudioCaptureProvider.this.popFrames(frameCount);
                // The frames travel back through the context's ActionScript data rather than the
                // return value, which is always null.
                context.setActionScriptData(AdobeUtil.fromDatas(frames));
            }            
            catch (Exception ex) {
                app.chat.LogDispatcher.error("Could not call AndroidAudioCaptureProvider.getFrames.", ex);
            }

            return null;
        }
    }

    public AdobeAudioCaptureProvider() {
        
        // call base
        super();

        // set up log context
        AdobeLogProvider.addContext(this);

        // initialize codec
        final AdobeAudioCaptureProvider context = this;
        // Encoder settings are fixed at PCMU, 8000 Hz, one channel; if initialize throws, the
        // error is logged and construction goes on to create the provider.
        codec = new PcmuCodec();
        try {
            codec.initialize(CodecUsage.Encoder, null, null, null, null, "PCMU", 8000, 1);
        }
        catch (Exception ex) {
            app.chat.LogDispatcher.error("Could not initialize PCMU codec for Adobe native audio capture.", ex);
        }

        // initialize provider
        provider = new AndroidAudioCaptureProvider(this.getActivity().getApplicationContext()) {

            // Muting happens before encoding, so muted audio is still encoded and queued. Frames
            // are pushed before the status event is dispatched, so they are already queued when
            // ActionScript reacts; a buffer encoded into 2 frames queues both and sends "2".
            @Override
            public void raiseFrame(AudioBuffer audioBuffer, String[] labels) {

                // mute the buffer if necessary
                if (AdobeAudioCaptureProvider.this.provider.getIsMuted()) {
                    audioBuffer.mute();
                }

                // encode the frames
                byte[][] frames = null;
                try {
                    // If encoding throws, frames stays null and nothing is queued or announced.
                    frames = AdobeAudioCaptureProvider.this.codec.encodeInternal(audioBuffer);
                }
                catch (Exception ex) {
                    app.chat.LogDispatcher.error("Could not encode audio frame from Adobe native audio capture.", ex);
                }

                // pass the frames to ActionScript if there are any
                if (frames != null && frames.length != 0) {

                    // queue frames for ActionScript to fetch
                    AdobeAudioCaptureProvider.this.pushFrames(frames);

                    // dispatch event to ActionScript with frame count
                    ((FREContext)context).dispatchStatusEventAsync("raiseFrames", Integer.toString(frames.length));

                }
            }
        };

    }

    /**
     * Releases the encoder and unregisters this context from AdobeLogProvider, undoing the
     * constructor's setup.
     */
    public void dispose() {

        // destroy codec
        codec.destroyInternal();

        // dispose context
        AdobeLogProvider.removeContext(this);

    }

    /**
     * Keys are the names ActionScript uses to call into this context; a fresh map and set of
     * handlers is built on each call.
     */
    public Map<String, FREFunction> getFunctions() {

        // define functions callable from ActionScript
        Map<String, FREFunction> ret = new HashMap<String, FREFunction>();
        ret.put("initializeInternal", new InitializeInternal());
        ret.put("destroyInternal", new DestroyInternal());
        ret.put("startInternal", new StartInternal());
        ret.put("stopInternal", new StopInternal());
        ret.put("getDeviceNames", new GetDeviceNames());
        ret.put("getLabel", new GetLabel());
        ret.put("getFrames", new GetFrames());

        // return result
        return ret;

    }

    /**
     * The whole batch is appended under one lock, so a concurrent popFrames sees either none or
     * all of it.
     */
    private void pushFrames(byte[][] frames) {
        synchronized (framesQueueLock) {
            for (byte[] frame: frames) {
                framesQueue.add(frame);
            }
        }
    }

    /**
     * Removes frameCount frames from the head of the queue under the lock. A count of 0 returns an
     * empty array, a negative count throws NegativeArraySizeException, and remove throws
     * NoSuchElementException once the queue runs out.
     */
    private byte[][] popFrames(int frameCount) {
        byte[][] frames = new byte[frameCount][];
        synchronized (framesQueueLock) {
            for (int f = 0; f < frames.length; f++) {
                frames[f] = framesQueue.remove();
            }
        }
        return frames;
    }

}

/*
 * Base class for audio capture sources. Subclasses implement initialize, start, stop, destroy and
 * the device queries, while the package-private Internal methods wrap those hooks with state flags
 * so that each transition happens only once. Each flag has its own lock, and event handlers are
 * invoked after the lock is released. Subclasses push audio through raiseFrame, which silences or
 * rescales the samples in place before passing the buffer to the frame handlers, and they report
 * device changes through setDeviceNumber. Handlers for each event are merged into one chain with
 * MergeUtils and removed with split.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.MergeUtils;
import app.chat.NullableInt;
import app.chat.Strings;

public abstract class AudioCaptureProvider extends CaptureProvider
{
    protected AudioCaptureProvider() {}

    public ConsumerChain<AudioDeviceNumberChangedArgs> addOnDeviceNumberChanged(ConsumerChain<AudioDeviceNumberChangedArgs> handler)
    {
        // Returns the same handler so the caller can keep it for removeOnDeviceNumberChanged.
        _onDeviceNumberChanged = MergeUtils.merge(_onDeviceNumberChanged, handler);
        return handler;
    }
    private ConsumerChain<AudioDeviceNumberChangedArgs> _onDeviceNumberChanged;

    public ConsumerChain<AudioCaptureDisconnectedArgs> addOnDisconnected(ConsumerChain<AudioCaptureDisconnectedArgs> handler)
    {
        _onDisconnected = MergeUtils.merge(_onDisconnected, handler);
        return handler;
    }
    private ConsumerChain<AudioCaptureDisconnectedArgs> _onDisconnected;

    public ConsumerChain<AudioFrameCapturedArgs> addOnFrame(ConsumerChain<AudioFrameCapturedArgs> handler)
    {
        _onFrame = MergeUtils.merge(_onFrame, handler);
        return handler;
    }
    private ConsumerChain<AudioFrameCapturedArgs> _onFrame;

    public ConsumerChain<AudioCaptureMutedArgs> addOnMuted(ConsumerChain<AudioCaptureMutedArgs> handler)
    {
        _onMuted = MergeUtils.merge(_onMuted, handler);
        return handler;
    }
    private ConsumerChain<AudioCaptureMutedArgs> _onMuted;

    public ConsumerChain<AudioCaptureUnmutedArgs> addOnUnmuted(ConsumerChain<AudioCaptureUnmutedArgs> handler)
    {
        _onUnmuted = MergeUtils.merge(_onUnmuted, handler);
        return handler;
    }
    private ConsumerChain<AudioCaptureUnmutedArgs> _onUnmuted;

    public abstract void destroy();

    boolean destroyInternal()
    {
        synchronized (this.__destroyedLock) {

            // Only the first call runs destroy and raises the disconnected event; every later call
            // returns false.
            if (this.__destroyed) {
                return false;
            }

            this.__destroyed = true;

            destroy();

        }

        // The handler field is read into a local once, so a removal on another thread between the
        // null check and the call cannot leave it null.
        ConsumerChain<AudioCaptureDisconnectedArgs> handler = _onDisconnected;

        if( handler != null)
        {
            AudioCaptureDisconnectedArgs args = new AudioCaptureDisconnectedArgs();
            args.setCaptureProvider(this);

            handler.invoke(args);
        }

        return true;
    }

    public int getDesiredChannels() { return __desiredChannels; }
    private int __desiredChannels;

    public int getDesiredClockRate() { return __desiredClockRate; }
    private int __desiredClockRate;

    public NullableInt getDesiredDeviceNumber() { return __desiredDeviceNumber; }
    private NullableInt __desiredDeviceNumber = new NullableInt();

    /**
     * Updated by subclasses through setDeviceNumber; it is 0 until a device is reported.
     */
    public int getDeviceNumber() { return __deviceNumber; }
    private int __deviceNumber;

    public abstract String[] getDeviceNames();

    public abstract String getLabel();

    public boolean getIsDestroyed() {

        synchronized (__destroyedLock) {
            return __destroyed;
        }

    }

    public boolean getIsInitialized() {

        synchronized (__initializedLock) {
            return __initialized;
        }

    }

    public boolean getIsMuted() { return __muted; }
    private boolean __muted;

    public boolean getIsRunning() {

        synchronized (__runningLock) {
            return __running;
        }

    }

    public float getVolume() { return __volume; }
    private float __volume = 1f;

    public abstract void initialize(AudioCaptureInitializeArgs args);

    boolean initializeInternal(AudioCaptureInitializeArgs args)
    {
        synchronized (this.__initializedLock) {

            if (this.__initialized) {
                return false;
            }

            this.__initialized = true;

            // The desired settings are stored before initialize runs, so the subclass can read
            // them through the getters from inside initialize.
            __desiredDeviceNumber = args.getDeviceNumber();
            __desiredClockRate = args.getClockRate();
            __desiredChannels = args.getChannels();

            initialize(args);

        }

        return true;
    }

    private Object __initializedLock = new Object();
    private boolean __initialized = false;

    public boolean mute()
    {
        synchronized (this.__mutedLock) {

            // mute and unmute return false only when the state is already the one requested;
            // otherwise they return true whether or not a handler is attached.
            if (this.__muted) {
                return false;
            }

            this.__muted = true;

        }

        ConsumerChain<AudioCaptureMutedArgs> handler = _onMuted;

        if (handler != null) {
            AudioCaptureMutedArgs args = new AudioCaptureMutedArgs();
            args.setCaptureProvider(this);

            handler.invoke(args);
            return true;
        }

        return true;
    }

    protected void raiseFrame(AudioBuffer buffer)
    {
        raiseFrame(buffer, null);
    }

    protected void raiseFrame(AudioBuffer buffer, String[] peerIds)
    {
        // Muting and volume both change the caller's buffer in place. Muting zeroes it and skips
        // the volume step.
        if (getIsMuted()) {
            buffer.mute();
        }
        else if (getVolume() != (float)1.0F) {
            // Steps 2 bytes at a time over 16-bit PCM. For example, at volume 2 a sample of 20000
            // becomes 40000 and is clamped to 32767, and -20000 becomes -32768. A volume of
            // exactly 1 skips the loop.
            for (int i = buffer.getIndex(); i < buffer.getIndex() + buffer.getLength(); i += 2) {
                float newSample = (float)SoundUtility.readPcmShort(buffer.getData(), i) * getVolume();

                if (newSample > (float)32767.0F) {
                    newSample = (float)32767.0F;
                }

                if (newSample < (float) - 32768.0F) {
                    newSample = (float) - 32768.0F;
                }

                SoundUtility.writePcmShort((short)newSample, buffer.getData(), i);
            }
        }

        ConsumerChain<AudioFrameCapturedArgs> handler = _onFrame;

        if( handler != null)
        {
            AudioFrameCapturedArgs args = new AudioFrameCapturedArgs();
            args.setCaptureProvider(this);
            args.setBuffer(buffer);
            args.setPeerIds(peerIds);

            handler.invoke(args);
        }
    }

    public void removeOnDeviceNumberChanged(ConsumerChain<AudioDeviceNumberChangedArgs> handler)
    {
        _onDeviceNumberChanged = MergeUtils.split(_onDeviceNumberChanged, handler);
    }

    public void removeOnDisconnected(ConsumerChain<AudioCaptureDisconnectedArgs> handler)
    {
        _onDisconnected = MergeUtils.split(_onDisconnected, handler);
    }

    public void removeOnFrame(ConsumerChain<AudioFrameCapturedArgs> handler)
    {
        _onFrame = MergeUtils.split(_onFrame, handler);
    }

    public void removeOnMuted(ConsumerChain<AudioCaptureMutedArgs> handler)
    {
        _onMuted = MergeUtils.split(_onMuted, handler);
    }

    public void removeOnUnmuted(ConsumerChain<AudioCaptureUnmutedArgs> handler)
    {
        _onUnmuted = MergeUtils.split(_onUnmuted, handler);
    }

    protected void setDeviceNumber(int value)
    {
        // The event fires on every call, even when the new value equals the old one.
        int lastDeviceNumber = __deviceNumber;

        __deviceNumber = value;

        ConsumerChain<AudioDeviceNumberChangedArgs> handler = _onDeviceNumberChanged;

        if (handler != null) {

            AudioDeviceNumberChangedArgs args = new AudioDeviceNumberChangedArgs();
            args.setCaptureProvider(this);
            args.setLastDeviceNumber(lastDeviceNumber);
            args.setDeviceNumber(value);

            handler.invoke(args);

        }
    }

    public void setVolume(float value) {
        // Negative values are raised to 0, which silences samples through the volume loop. There
        // is no upper bound, so large values depend on the clamping in raiseFrame.
        __volume = MathUtil.max(value, (float)0.0F);
    }

    public abstract boolean start();

    boolean startInternal()
    {
        synchronized (this.__runningLock) {

            if (this.__running) {
                return false;
            }

            // The flag is set before start runs and is not reset if start returns false or throws,
            // so a later startInternal returns false until stopInternal runs.
            this.__running = true;

            return start();

        }
    }

    public abstract void stop();

    boolean stopInternal()
    {
        synchronized (this.__runningLock) {

            // stop runs only when the provider is running; otherwise false is returned and stop is
            // not called.
            if (this.__running) {

                this.__running = false;

                stop();

            }
            else {
                return false;
            }

        }

        return true;
    }

    public boolean switchToDeviceNumber(int deviceNumber)
    {
        // Asking for the current device returns true without restarting capture.
        if (deviceNumber == __deviceNumber) {
            return true;
        }

        try {

            // The result of stopInternal is ignored, so switching also works when capture was not
            // running. The new desired number is set before startInternal, so start can read it.
            stopInternal();

            __desiredDeviceNumber = new NullableInt(deviceNumber);

            return startInternal();

        }
        catch (Exception ex) {
            // Any exception from stopping or starting is logged here, and false is returned.
            LogDispatcher.error(Strings.format("Could not switch audio capture to device {0}.", IntegerStrings.integerToString(deviceNumber)), ex);
        }

        return false;
    }

    public boolean unmute()
    {
        synchronized (this.__mutedLock) {

            if (!this.__muted) {
                return false;
            }

            this.__muted = false;

        }

        ConsumerChain<AudioCaptureUnmutedArgs> handler = _onUnmuted;

        if (handler != null) {

            AudioCaptureUnmutedArgs args = new AudioCaptureUnmutedArgs();
            args.setCaptureProvider(this);

            handler.invoke(args);

            return true;
        }

        return true;
    }

    private Object __destroyedLock = new Object();
    private boolean __destroyed = false;

    private Object __runningLock = new Object();
    private boolean __running = false;

    private Object __mutedLock = new Object();

}

/*
 * Manages locally captured audio and video by holding an audio and a video capture provider and
 * driving them through start, pause, resume, preview mute and device switching. Callers must call
 * initialize before start or stop. Start then initializes and starts audio, moves on to video if
 * requested, and reports capture outcomes through the onSuccess or onFailure handlers in the
 * LocalStartArgs. A failure in either capture step calls stop, which ends the base stream and
 * clears both providers and both render-provider functions. Device-number changes raised by a
 * provider reach this stream's subscribers through two forwarder objects, which the provider
 * setters detach from the old provider and attach to the new one.
 */
package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.LogDispatcher;
import app.chat.MergeUtils;
import app.chat.Strings;

/**
 * A local media stream representing locally captured audio and video.
 */
public class LocalMediaStream extends MediaStream
{        
    /**
     * Set by initialize and never cleared. Start and stop throw while it is false, and because
     * stop leaves it true, start can run again after stop.
     */
    private boolean _initialized = false;
    
    /**
     * Property to set the function to be used for creating audio playout.
     */
    private FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
    /**
     * Stop resets this and the video render-provider function to null, so a caller that restarts
     * after stop must set them again.
     */
    public void setCreateAudioRenderProvider(FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> value)
    {
        _createAudioRenderProvider = value;
    }
    public FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
    {
        return _createAudioRenderProvider;
    }

    /**
     * Property to set the function to be used for creating video rendering.
     */
    private FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
    public void setCreateVideoRenderProvider(FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> value)
    {
        _createVideoRenderProvider = value;
    }
    public FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider()
    {
        return _createVideoRenderProvider;
    }

    /**
     * Property to set the default video scale.
     */
    private LayoutScale _defaultVideoScale;
    /**
     * Stop leaves the default scales in place, unlike the providers and render-provider functions.
     */
    public void setDefaultVideoScale(LayoutScale value)
    {
        _defaultVideoScale = value;
    }
    public LayoutScale getDefaultVideoScale()
    {
        return _defaultVideoScale;
    }

    /**
     * Property to set the default video preview scale.
     */
    private LayoutScale _defaultVideoPreviewScale;
    public void setDefaultVideoPreviewScale(LayoutScale value)
    {
        _defaultVideoPreviewScale = value;
    }
    public LayoutScale getDefaultVideoPreviewScale()
    {
        return _defaultVideoPreviewScale;
    }

    /**
     * Audio capture provider responsible for providing audio input.
     */
    private AudioCaptureProvider __audioCaptureProvider;
    /**
     * Detaching from the old provider before replacing it stops that provider from still
     * forwarding device changes into this stream. Passing null, as stop does, only detaches.
     */
    public void setAudioCaptureProvider(AudioCaptureProvider value)
    {
        detachAudioEvents(__audioCaptureProvider);

        __audioCaptureProvider = value;

        attachAudioEvents(__audioCaptureProvider);
    }
    public AudioCaptureProvider getAudioCaptureProvider()
    {
        return __audioCaptureProvider;
    }

    /**
     * The current audio device number.
     */
    public int getAudioDeviceNumber()
    {
        // With no provider this reports 0, the same value as a provider whose device number is 0,
        // so callers cannot tell the two apart from this value alone.
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        if (captureProvider == null)
        {
            return 0;
        }
        return captureProvider.getDeviceNumber();
    }
    public void setAudioDeviceNumber(int value)
    {
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        // Does nothing without a provider or when the number already matches, so the provider is
        // never asked to switch to the device it is already on. The value is not range-checked
        // here.
        if (captureProvider != null && captureProvider.getDeviceNumber() != value)
        {
            captureProvider.switchToDeviceNumber(value);
        }
    }

    /**
     * The names of the audio devices.
     */
    public String[] getAudioDeviceNames()
    {
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        if (captureProvider == null)
        {
            // Callers get an empty array rather than null, so a count taken from it is zero.
            return new String[0];
        }
        return captureProvider.getDeviceNames();
    }

    /**
     * Whether audio is paused.
     */
    public boolean getAudioIsPaused()
    {
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        // True only when a provider is set and not running. A provider that has been set but not
        // yet started also reads as paused. No provider reads as not paused.
        return captureProvider != null && !captureProvider.getIsRunning();
    }

    /**
     * Video capture provider responsible for providing video input.
     */
    private VideoCaptureProvider __videoCaptureProvider;
    public void setVideoCaptureProvider(VideoCaptureProvider value)
    {
        // Uses the same detach-then-attach order as the audio setter, with the video forwarder.
        detachVideoEvents(__videoCaptureProvider);

        __videoCaptureProvider = value;

        attachVideoEvents(__videoCaptureProvider);
    }
    public VideoCaptureProvider getVideoCaptureProvider()
    {
        return __videoCaptureProvider;
    }

    /**
     * The front video device number.
     */
    public int getFrontVideoDeviceNumber()
    {
        // Returns 0 without a provider, and useFrontVideoDevice then does nothing, because
        // setVideoDeviceNumber also needs a provider.
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return 0;
        }
        return captureProvider.getFrontDeviceNumber();
    }

    /**
     * The rear video device number.
     */
    public int getRearVideoDeviceNumber()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return 0;
        }
        return captureProvider.getRearDeviceNumber();
    }

    /**
     * The current video device number.
     */
    public int getVideoDeviceNumber()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return 0;
        }
        return captureProvider.getDeviceNumber();
    }
    public void setVideoDeviceNumber(int value)
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider != null && captureProvider.getDeviceNumber() != value)
        {
            captureProvider.switchToDeviceNumber(value);
        }
    }

    /**
     * The names of the video devices.
     */
    public String[] getVideoDeviceNames()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return new String[0];
        }
        return captureProvider.getDeviceNames();
    }

    /**
     * Whether video is paused.
     */
    public boolean getVideoIsPaused()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        return captureProvider != null && !captureProvider.getIsRunning();
    }

    /**
     * Whether video preview is muted.
     */
    public boolean getVideoPreviewIsMuted()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        // False when no provider is set, so toggleVideoPreviewMute then calls muteVideoPreview,
        // which returns false.
        return captureProvider != null && captureProvider.getIsPreviewMuted();
    }

    /**
     * Event handler that is triggered when the audio device number has changed.
     */
    private ConsumerChain<AudioDeviceNumberChangedArgs> _onAudioDeviceNumberChanged;
    /**
     * All eight add/remove pairs follow this pattern. Add combines the handler with those already
     * registered through MergeUtils and returns the handler it was given, which is the value the
     * matching remove call needs to take it off again.
     */
    public ConsumerChain<AudioDeviceNumberChangedArgs> addOnAudioDeviceNumberChanged(ConsumerChain<AudioDeviceNumberChangedArgs> handler)
    {
        _onAudioDeviceNumberChanged = MergeUtils.merge(_onAudioDeviceNumberChanged, handler);
        return handler;
    }
    public void removeOnAudioDeviceNumberChanged(ConsumerChain<AudioDeviceNumberChangedArgs> handler)
    {
        _onAudioDeviceNumberChanged = MergeUtils.split(_onAudioDeviceNumberChanged, handler);
    }

    /**
     * Event handler that is triggered when audio is paused.
     */
    private ConsumerChain<LocalMediaStream> _onAudioPaused;
    /**
     * Fired by pauseAudio with this stream, and only after stopInternal returned true.
     */
    public ConsumerChain<LocalMediaStream> addOnAudioPaused(ConsumerChain<LocalMediaStream> handler)
    {
        _onAudioPaused = MergeUtils.merge(_onAudioPaused, handler);
        return handler;
    }
    public void removeOnAudioPaused(ConsumerChain<LocalMediaStream> handler)
    {
        _onAudioPaused = MergeUtils.split(_onAudioPaused, handler);
    }

    /**
     * Event handler that is triggered when audio is resumed.
     */
    private ConsumerChain<LocalMediaStream> _onAudioResumed;
    /**
     * Fired by resumeAudio only after startInternal returned true.
     */
    public ConsumerChain<LocalMediaStream> addOnAudioResumed(ConsumerChain<LocalMediaStream> handler)
    {
        _onAudioResumed = MergeUtils.merge(_onAudioResumed, handler);
        return handler;
    }
    public void removeOnAudioResumed(ConsumerChain<LocalMediaStream> handler)
    {
        _onAudioResumed = MergeUtils.split(_onAudioResumed, handler);
    }

    /**
     * Event handler that is triggered when the video device number has changed.
     */
    private ConsumerChain<VideoDeviceNumberChangedArgs> _onVideoDeviceNumberChanged;
    public ConsumerChain<VideoDeviceNumberChangedArgs> addOnVideoDeviceNumberChanged(ConsumerChain<VideoDeviceNumberChangedArgs> handler)
    {
        _onVideoDeviceNumberChanged = MergeUtils.merge(_onVideoDeviceNumberChanged, handler);
        return handler;
    }
    public void removeOnVideoDeviceNumberChanged(ConsumerChain<VideoDeviceNumberChangedArgs> handler)
    {
        _onVideoDeviceNumberChanged = MergeUtils.split(_onVideoDeviceNumberChanged, handler);
    }

    /**
     * Event handler that is triggered when video is paused.
     */
    private ConsumerChain<LocalMediaStream> _onVideoPaused;
    public ConsumerChain<LocalMediaStream> addOnVideoPaused(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPaused = MergeUtils.merge(_onVideoPaused, handler);
        return handler;
    }
    public void removeOnVideoPaused(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPaused = MergeUtils.split(_onVideoPaused, handler);
    }

    /**
     * Event handler that is triggered when video preview is muted.
     */
    private ConsumerChain<LocalMediaStream> _onVideoPreviewMuted;
    /**
     * Fired by muteVideoPreview only when the provider's mutePreview returned true.
     */
    public ConsumerChain<LocalMediaStream> addOnVideoPreviewMuted(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPreviewMuted = MergeUtils.merge(_onVideoPreviewMuted, handler);
        return handler;
    }
    public void removeOnVideoPreviewMuted(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPreviewMuted = MergeUtils.split(_onVideoPreviewMuted, handler);
    }

    /**
     * Event handler that is triggered when video preview is unmuted.
     */
    private ConsumerChain<LocalMediaStream> _onVideoPreviewUnmuted;
    public ConsumerChain<LocalMediaStream> addOnVideoPreviewUnmuted(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPreviewUnmuted = MergeUtils.merge(_onVideoPreviewUnmuted, handler);
        return handler;
    }
    public void removeOnVideoPreviewUnmuted(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoPreviewUnmuted = MergeUtils.split(_onVideoPreviewUnmuted, handler);
    }

    /**
     * Event handler that is triggered when video is resumed.
     */
    private ConsumerChain<LocalMediaStream> _onVideoResumed;
    public ConsumerChain<LocalMediaStream> addOnVideoResumed(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoResumed = MergeUtils.merge(_onVideoResumed, handler);
        return handler;
    }
    public void removeOnVideoResumed(ConsumerChain<LocalMediaStream> handler)
    {
        _onVideoResumed = MergeUtils.split(_onVideoResumed, handler);
    }

    /**
     * Removes the forwarder before adding it, so a provider that already carries this forwarder
     * ends up with one registration, provided its add and remove match handlers by instance. A
     * null provider is skipped.
     */
    private void attachAudioEvents(AudioCaptureProvider audioCaptureProvider)
    {
        if (audioCaptureProvider != null)
        {
            audioCaptureProvider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
            audioCaptureProvider.addOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
        }
    }

    /**
     * Video counterpart of attachAudioEvents, using the video forwarder field.
     */
    private void attachVideoEvents(VideoCaptureProvider videoCaptureProvider)
    {
        if (videoCaptureProvider != null)
        {
            videoCaptureProvider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
            videoCaptureProvider.addOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
        }
    }

    /**
     * Passes the same forwarder object that attachAudioEvents added, which is why the forwarders
     * are fields created once per stream rather than built on each call.
     */
    private void detachAudioEvents(AudioCaptureProvider audioCaptureProvider)
    {
        if (audioCaptureProvider != null)
        {
            audioCaptureProvider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
        }
    }

    private void detachVideoEvents(VideoCaptureProvider videoCaptureProvider)
    {
        if (videoCaptureProvider != null)
        {
            videoCaptureProvider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
        }
    }

    /**
     * Leaves the stream uninitialized. The forwarder fields are already assigned here, because
     * field initializers run before the constructor body.
     */
    public LocalMediaStream()
    {
        super();
    }

    /**
     * Pause audio.
     * @return true on success, false otherwise
     */
    public boolean pauseAudio()
    {
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        // Returns false both with no provider and when already paused, the same value as a stop
        // that failed.
        if (captureProvider == null || this.getAudioIsPaused())
        {
            return false;
        }

        boolean result = false;
        
        // An exception from stopInternal is logged and leaves result false, so it never reaches
        // the caller and no paused event fires.
        try 
        {
            result = captureProvider.stopInternal();
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not pause audio.", ex);
        }

        if (result)
        {
            if (_onAudioPaused != null)
            {
                _onAudioPaused.invoke(this);
            }
        }

        return result;
    }
    
    /**
     * Pause video.
     */
    public boolean pauseVideo()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null || this.getVideoIsPaused())
        {
            return false;
        }

        boolean result = false;

        try
        {
            result = captureProvider.stopInternal();
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not pause video.", ex);
        }

        if (result && _onVideoPaused != null)
        {
            _onVideoPaused.invoke(this);
        }

        return result;
    }
    
    /**
     * Reached only through the audio forwarder, which discards anything this throws.
     */
    private void raiseOnAudioDeviceNumberChanged(AudioDeviceNumberChangedArgs arg)
    {
        if ((_onAudioDeviceNumberChanged != null))
        {
            _onAudioDeviceNumberChanged.invoke(arg);
        }
    }
        
    private void raiseOnVideoDeviceNumberChanged(VideoDeviceNumberChangedArgs arg)
    {
        if ((_onVideoDeviceNumberChanged != null))
        {
            _onVideoDeviceNumberChanged.invoke(arg);
        }
    }

    /**
     * Copies the requested audio and video settings from the start arguments into a new failure
     * result, adds this stream and the wrapped exception, and calls onFailure. Without an
     * onFailure handler the capture failure is dropped, because the start path does not rethrow
     * it.
     */
    private void raiseStartFailure(LocalStartArgs startArgs, Exception exception)
    {
        ConsumerChain<LocalStartFailureArgs> handler = startArgs.getOnFailure();
        if (handler != null)
        {
            LocalStartFailureArgs arg = new LocalStartFailureArgs();
            arg.setAudio(startArgs.getAudio());
            arg.setAudioDeviceNumber(startArgs.getAudioDeviceNumber());
            arg.setVideo(startArgs.getVideo());
            arg.setVideoDeviceNumber(startArgs.getVideoDeviceNumber());
            arg.setVideoWidth(startArgs.getVideoWidth());
            arg.setVideoHeight(startArgs.getVideoHeight());
            arg.setVideoFrameRate(startArgs.getVideoFrameRate());
            arg.setLocalStream(this);
            arg.setException(exception);
            handler.invoke(arg);
        }
    }

    /**
     * Does the same copy as raiseStartFailure without an exception. It is called from start when
     * neither audio nor video is requested, from startAudioSuccess when only audio is, or from
     * startVideoSuccess.
     */
    private void raiseStartSuccess(LocalStartArgs startArgs)
    {
        ConsumerChain<LocalStartSuccessArgs> handler = startArgs.getOnSuccess();
        if (handler != null)
        {
            LocalStartSuccessArgs arg = new LocalStartSuccessArgs();
            arg.setAudio(startArgs.getAudio());
            arg.setAudioDeviceNumber(startArgs.getAudioDeviceNumber());
            arg.setVideo(startArgs.getVideo());
            arg.setVideoDeviceNumber(startArgs.getVideoDeviceNumber());
            arg.setVideoWidth(startArgs.getVideoWidth());
            arg.setVideoHeight(startArgs.getVideoHeight());
            arg.setVideoFrameRate(startArgs.getVideoFrameRate());
            arg.setLocalStream(this);
            handler.invoke(arg);
        }
    }

    /**
     * Unpause audio.
     */
    public boolean resumeAudio()
    {
        AudioCaptureProvider captureProvider = this.getAudioCaptureProvider();
        // Resuming needs a provider that reads as paused. A provider that was set but never
        // started also reads as paused, so this then calls startInternal on it directly.
        if (captureProvider == null || !this.getAudioIsPaused())
        {
            return false;
        }

        boolean result = false;

        try
        {
            // Exceptions are logged and give false, as in pauseAudio, and no resumed event fires.
            result = captureProvider.startInternal();
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not resume audio.", ex);
        }

        if (result && _onAudioResumed != null)
        {
            _onAudioResumed.invoke(this);
        }

        return result;
    }

    /**
     * Resume video
     * @return whether video was resumed
     */
    public boolean resumeVideo()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null || !this.getVideoIsPaused())
        {
            return false;
        }

        boolean result = false;

        try
        {
            result = captureProvider.startInternal();
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not resume video.", ex);
        }

        if (result && _onVideoResumed != null)
        {
            _onVideoResumed.invoke(this);
        }

        return result;
    }

    /**
     * Mute the video preview.
     */
    public boolean muteVideoPreview()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return false;
        }

        // Unlike pause and resume, this does not check the current mute state first. The
        // provider's return value alone decides the result and whether the muted event fires.
        if (captureProvider.mutePreview())
        {
            if (_onVideoPreviewMuted != null)
            {
                _onVideoPreviewMuted.invoke(this);
            }
            return true;
        }

        return false;
    }

    /**
     * Sets the flag before invoking the callback, so the callback may call start. It does no other
     * setup, so capture providers only need to be set before start.
     */
    public void initialize(ConsumerChain<LocalMediaStream> callback)
    {
        _initialized = true;
        if (callback != null)
        {
            callback.invoke(this);
        }
    }
    public void initialize()
    {
        // Same as initialize with no callback.
        this.initialize(null);
    }

    /**
     * Start streaming local audio and video.
     * @param args Config options for media to capture.
     * @throws Exception 
     */
    public void start(LocalStartArgs args) throws Exception {
        // Throws directly rather than reporting through onFailure, unlike capture errors.
        if (!_initialized)
        {
            throw new Exception("Local media stream must be initialized using Initialize before calling Start.");
        }
        // Audio starts first when requested and then chains into video. Video alone goes straight
        // to startVideo. With neither, onSuccess fires at once without touching any provider.
        // Example: with audio and video both true, this call runs startAudio, startAudioSuccess,
        // startVideo, startVideoSuccess and raiseStartSuccess in turn.
        if (args.getAudio())
        {
            this.startAudio(args);
        }
        else if (args.getVideo())
        {
            this.startVideo(args);
        }
        else
        {
            this.raiseStartSuccess(args);
        }
    }

    /**
     * Every error in starting audio, including a missing audio provider, is caught and routed to
     * startAudioFailure. The onFailure handler is the only way a caller learns of it. Errors from
     * the success path that follows are not caught here.
     */
    private void startAudio(LocalStartArgs args)
    {
        try
        {

            // initialize audio provider
            AudioCaptureInitializeArgs captureInitArgs = new AudioCaptureInitializeArgs();
            // The audio initialize arguments also carry the requested video settings. Clock rate
            // and channel count come from AudioCodec rather than from args.
            captureInitArgs.setLocalStream(this);
            captureInitArgs.setVideo(args.getVideo());
            captureInitArgs.setVideoDeviceNumber(args.getVideoDeviceNumber());
            captureInitArgs.setVideoWidth(args.getVideoWidth());
            captureInitArgs.setVideoHeight(args.getVideoHeight());
            captureInitArgs.setVideoFrameRate(args.getVideoFrameRate());
            captureInitArgs.setDeviceNumber(args.getAudioDeviceNumber());
            captureInitArgs.setClockRate(AudioCodec.getCaptureClockRate());
            captureInitArgs.setChannels(AudioCodec.getCaptureChannels());
            // If no audio provider is set, this dereference throws a NullPointerException, which
            // the catch below turns into an onFailure report.
            this.getAudioCaptureProvider().initializeInternal(captureInitArgs);

            // add audio track
            super.addAudioTrack(MediaStreamTrack.fromAudioCapture(this.getAudioCaptureProvider(), true));

            // start audio provider
            if (!this.getAudioCaptureProvider().startInternal())
            {
                // A false return from startInternal is turned into an exception, so both failure
                // routes go through startAudioFailure and produce the same message form.
                this.startAudioFailure(args, new Exception("Audio device is unavailable."));
                return;
            }
        }
        catch (Exception ex)
        {
            this.startAudioFailure(args, ex);
            return;
        }
        this.startAudioSuccess(args);
    }

    private void startAudioFailure(LocalStartArgs args, Exception ex)
    {
        try
        {
            // Stop drops both providers and the render-provider functions. Any exception from stop
            // is discarded so that the original error still reaches onFailure.
            this.stop();
        }
        catch (Exception innerEx1)
        {
        }

        // Wraps the original exception as the cause, under a message that starts "Could not access
        // audio device." and includes the original message.
        Exception outer = new Exception(Strings.format("Could not access audio device. {0}", ex.getMessage()), ex);
        this.raiseStartFailure(args, outer);
    }

    private void startAudioSuccess(LocalStartArgs args)
    {
        // move onto video if necessary
        if (args.getVideo())
        {
            // Video starts only after audio succeeded. A video failure then runs stop in
            // startVideoFailure, which also drops the audio provider started just before, and
            // onFailure reports a video error.
            this.startVideo(args);
        }
        else
        {
            this.raiseStartSuccess(args);
        }
    }

    private void startVideo(LocalStartArgs args)
    {
        try
        {
            // initialize video provider
            VideoCaptureInitializeArgs captureInitArgs = new VideoCaptureInitializeArgs();
            captureInitArgs.setLocalStream(this);
            // Mirrors the audio setup: the video initialize arguments carry the audio request, and
            // the clock rate comes from VideoCodec rather than from args.
            captureInitArgs.setAudio(args.getAudio());
            captureInitArgs.setAudioDeviceNumber(args.getAudioDeviceNumber());
            captureInitArgs.setDeviceNumber(args.getVideoDeviceNumber());
            captureInitArgs.setWidth(args.getVideoWidth());
            captureInitArgs.setHeight(args.getVideoHeight());
            captureInitArgs.setFrameRate(args.getVideoFrameRate());
            captureInitArgs.setClockRate(VideoCodec.getCaptureClockRate());
            // As with audio, a missing video provider throws here and is reported through
            // onFailure.
            this.getVideoCaptureProvider().initializeInternal(captureInitArgs);

            // add video track
            super.addVideoTrack(MediaStreamTrack.fromVideoCapture(this.getVideoCaptureProvider(), true));

            // start video provider
            if (!this.getVideoCaptureProvider().startInternal())
            {
                this.startVideoFailure(args, new Exception("Video device is unavailable."));
                return;
            }
        }
        catch (Exception ex)
        {
            this.startVideoFailure(args, ex);
            return;
        }
        this.startVideoSuccess(args);
    }

    private void startVideoFailure(LocalStartArgs args, Exception ex)
    {
        try
        {
            // Same teardown as startAudioFailure. After a combined start it also drops the audio
            // provider that had already started.
            this.stop();
        }
        catch (Exception innerEx1)
        {
        }

        Exception outer = new Exception(Strings.format("Could not access video device. {0}", ex.getMessage()), ex);
        this.raiseStartFailure(args, outer);
    }

    private void startVideoSuccess(LocalStartArgs args)
    {
        this.raiseStartSuccess(args);
    }

    /**
     * Stop streaming.
     */
    public void stop() throws Exception 
    {
        if (!_initialized)
        {
            // Same guard as start. When stop is reached from a start failure, start has already
            // passed this check.
            throw new Exception("Local media stream must be initialized using Initialize before calling Stop.");
        }

        // Ends the base stream before clearing the providers. The setters called with null detach
        // each forwarder from its provider.
        super.end();

        this.setAudioCaptureProvider(null);
        this.setVideoCaptureProvider(null);
        // Render-provider functions are cleared too, while default scales and subscribed event
        // handlers are kept.
        this.setCreateAudioRenderProvider(null);
        this.setCreateVideoRenderProvider(null);

        // The forwarders are kept, so providers set for a retry attach the same instances.
    }
    
    public boolean toggleAudioPause() 
    {
        // Decides from getAudioIsPaused, so with no provider this calls pauseAudio, which returns
        // false.
        if (this.getAudioIsPaused())
        {
            return this.resumeAudio();
        }
        else
        {
            return this.pauseAudio();
        }
    }

    public boolean toggleVideoPause() 
    {
        if (this.getVideoIsPaused())
        {
            return this.resumeVideo();
        }
        else
        {
            return this.pauseVideo();
        }
    }

    public boolean toggleVideoPreviewMute() 
    {
        // Decides from the provider's preview mute state. Muting and unmuting each fire their
        // event only when the provider call returns true.
        if (this.getVideoPreviewIsMuted())
        {
            return this.unmuteVideoPreview();
        }
        else
        {
            return this.muteVideoPreview();
        }
    }

    /**
     * Unmute the video preview.
     */
    public boolean unmuteVideoPreview()
    {
        VideoCaptureProvider captureProvider = this.getVideoCaptureProvider();
        if (captureProvider == null)
        {
            return false;
        }

        if (captureProvider.unmutePreview())
        {
            if (_onVideoPreviewUnmuted != null)
            {
                _onVideoPreviewUnmuted.invoke(this);
            }
            return true;
        }

        return false;
    }

    public void useFrontVideoDevice()
    {
        // Without a provider the front number reads 0 and the set call below does nothing.
        int frontDeviceNumber = this.getFrontVideoDeviceNumber();
        this.setVideoDeviceNumber(frontDeviceNumber);
    }

    public void useNextAudioDevice()
    {
        // Cycles through devices and wraps past the last one back to 0. Example: with three names
        // and current device 2, next is 3, which is not below 3, so 0 is chosen. With no provider
        // the count is 0 and the set call below does nothing.
        int audioDeviceCount = ArrayHelper.length(this.getAudioDeviceNames());
        int nextAudioDeviceNumber = this.getAudioDeviceNumber() + 1;
        if (nextAudioDeviceNumber >= audioDeviceCount)
        {
            nextAudioDeviceNumber = 0;
        }
        this.setAudioDeviceNumber(nextAudioDeviceNumber);
    }

    public void useNextVideoDevice()
    {
        // Same wrap-around as useNextAudioDevice. With an empty name list the next number is reset
        // to 0.
        int videoDeviceCount = ArrayHelper.length(this.getVideoDeviceNames());
        int nextVideoDeviceNumber = this.getVideoDeviceNumber() + 1;
        if (nextVideoDeviceNumber >= videoDeviceCount)
        {
            nextVideoDeviceNumber = 0;
        }
        this.setVideoDeviceNumber(nextVideoDeviceNumber);
    }

    public void useRearVideoDevice()
    {
        int rearDeviceNumber = this.getRearVideoDeviceNumber();
        this.setVideoDeviceNumber(rearDeviceNumber);
    }

    /**
     * Created once per stream so the same object can be added to and removed from each provider.
     * It discards any exception from this stream's subscribers, so a failing subscriber does not
     * throw back into the provider that raised the change.
     */
    private ConsumerChain<AudioDeviceNumberChangedArgs> _raiseOnAudioDeviceNumberChangedEvent = new ConsumerChain<AudioDeviceNumberChangedArgs>()
    {
        public void invoke(AudioDeviceNumberChangedArgs arg)
        {
            try
            {
                raiseOnAudioDeviceNumberChanged(arg);
            }
            catch (Exception ignored)
            {

            }
        }
    };

    /**
     * Video twin of the audio forwarder, with the same exception handling.
     */
    private ConsumerChain<VideoDeviceNumberChangedArgs> _raiseOnVideoDeviceNumberChangedEvent = new ConsumerChain<VideoDeviceNumberChangedArgs>()
    {
        public void invoke(VideoDeviceNumberChangedArgs arg)
        {
            try
            {
                raiseOnVideoDeviceNumberChanged(arg);
            }
            catch (Exception ignored)
            {

            }
        }
    };
}

/*
 * Wraps one audio or video capture source as a media track and fans its captured frames out to a
 * list of render targets, with mute, volume and end-of-life state. The factory methods call
 * initialize to build the adapter callbacks and only then attach the source, because the capture
 * setters subscribe those callbacks. Each frame goes first to the public captured handler, then to
 * the renders: a local track encodes per render with a cached encoder and sends, while a non-local
 * track passes the raw buffer on. Mute notifications update two shared flags. end tears everything
 * down exactly once.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

import java.util.ArrayList;
import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.HashMapUtil;
import app.chat.Holder;
import app.chat.LogDispatcher;
import app.chat.MergeUtils;
import app.chat.SafeCast;
import app.chat.Strings;

public class MediaStreamTrack
{
    /**
     * Guards only the check-and-set of the ended flag in end, so concurrent callers agree on which
     * single caller performs the teardown.
     */
    private Object _endedLock = new Object();

    /**
     * Current audio source; replaced only through setAudioCapture, which moves the frame, mute,
     * unmute and disconnect subscriptions from the old source to the new one.
     */
    private AudioCaptureProvider __audioCapture;
    /**
     * Shared by audio and video capture callbacks; holds the last capture mute or unmute
     * notification received while the track was enabled, not a live query of the source.
     */
    private boolean __captureMuted;
    /**
     * Render targets for audio frames; readers take a copied array under __audioRendersLock, so
     * frame delivery never iterates the live list while renders are added or removed.
     */
    private ArrayList<AudioRenderProvider> __audioRenders;
    private ArrayList<VideoRenderProvider> __videoRenders;
    /**
     * Audio and video renders and encoders each have their own lock, so the audio and video frame
     * paths do not block each other.
     */
    private Object __audioRendersLock;
    private Object __videoRendersLock;
    /**
     * Encoder cache keyed by registration key, with ":" and the peer id appended when a peer id is
     * known; filled lazily by getAudioCodec and replaced by an empty map in end after each codec
     * is destroyed.
     */
    private HashMap<String, AudioCodec> __audioEncoders;
    private HashMap<String, VideoCodec> __videoEncoders;
    private Object __audioEncodersLock;
    private Object __videoEncodersLock;
    /**
     * Counterpart of __captureMuted, driven by render mute and unmute notifications of either
     * media kind.
     */
    private boolean __renderMuted;
    private VideoCaptureProvider __videoCapture;

    /**
     * Only allocates the collections and lock objects; the adapter callbacks stay null until
     * initialize runs.
     */
    public MediaStreamTrack()
    {
        __audioRenders = new ArrayList<AudioRenderProvider>();
        __videoRenders = new ArrayList<VideoRenderProvider>();
        __audioRendersLock = new Object();
        __videoRendersLock = new Object();
        __audioEncoders = new HashMap<String, AudioCodec>();
        __videoEncoders = new HashMap<String, VideoCodec>();
        __audioEncodersLock = new Object();
        __videoEncodersLock = new Object();
    }

    /**
     * Unsubscribes before subscribing, so adding the same render twice leaves the track's mute
     * callbacks registered on it once; the list itself accepts duplicates, and a render added
     * twice appears twice in every snapshot.
     */
    void addAudioRender(AudioRenderProvider value)
    {
        synchronized (__audioRendersLock)
        {
            value.removeOnMuted(_onAudioRenderMutedEvent);
            value.removeOnUnmuted(_onAudioRenderUnmutedEvent);
            value.addOnMuted(_onAudioRenderMutedEvent);
            value.addOnUnmuted(_onAudioRenderUnmutedEvent);
            __audioRenders.add(value);
        }
    }

    /**
     * Merges the handler into the chain through MergeUtils.merge and returns that same handler,
     * which is the value to pass to removeOnAudioCaptured later.
     */
    public BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> addOnAudioCaptured(BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> handler)
    {
        _onAudioCaptured = MergeUtils.merge(_onAudioCaptured, handler);
        return handler;
    }

    /**
     * Invoked with the track and the frame args before the frame reaches any render, and only
     * while the track is enabled.
     */
    private BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioCaptured;

    /**
     * Raised for a mute of either the audio or the video source, after __captureMuted is set.
     */
    public ConsumerChain<MediaStreamTrack> addOnCaptureMuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onCaptureMuted = MergeUtils.merge(_onCaptureMuted, handler);
        return handler;
    }

    private ConsumerChain<MediaStreamTrack> _onCaptureMuted;

    public ConsumerChain<MediaStreamTrack> addOnCaptureUnmuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onCaptureUnmuted = MergeUtils.merge(_onCaptureUnmuted, handler);
        return handler;
    }

    private ConsumerChain<MediaStreamTrack> _onCaptureUnmuted;

    /**
     * Handlers registered here run once, near the end of end, after the source, renders and
     * encoders have been released.
     */
    public ConsumerChain<MediaStreamTrack> addOnEnded(ConsumerChain<MediaStreamTrack> handler)
    {
        _onEnded = MergeUtils.merge(_onEnded, handler);
        return handler;
    }

    /**
     * Read into a local before invoking in end, so a concurrent removeOnEnded cannot clear it
     * between the null check and the call.
     */
    private ConsumerChain<MediaStreamTrack> _onEnded;

    /**
     * Raised when any attached render reports a mute, after __renderMuted is set.
     */
    public ConsumerChain<MediaStreamTrack> addOnRenderMuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onRenderMuted = MergeUtils.merge(_onRenderMuted, handler);
        return handler;
    }

    private ConsumerChain<MediaStreamTrack> _onRenderMuted;

    public ConsumerChain<MediaStreamTrack> addOnRenderUnmuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onRenderUnmuted = MergeUtils.merge(_onRenderUnmuted, handler);
        return handler;
    }

    private ConsumerChain<MediaStreamTrack> _onRenderUnmuted;

    /**
     * Video counterpart of addOnAudioCaptured, with the same merge and return behaviour.
     */
    public BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> addOnVideoCaptured(BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> handler)
    {
        _onVideoCaptured = MergeUtils.merge(_onVideoCaptured, handler);
        return handler;
    }

    private BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoCaptured;

    void addVideoRender(VideoRenderProvider value)
    {
        synchronized (__videoRendersLock)
        {
            value.removeOnMuted(_onVideoRenderMutedEvent);
            value.removeOnUnmuted(_onVideoRenderUnmutedEvent);
            value.addOnMuted(_onVideoRenderMutedEvent);
            value.addOnUnmuted(_onVideoRenderUnmutedEvent);
            __videoRenders.add(value);
        }
    }

    /**
     * Only the first caller passes the ended check; the teardown itself runs outside _endedLock.
     * Releasing the sources first clears enabled, so frame callbacks arriving during teardown are
     * dropped before the renders and encoders they use are destroyed. Encoder destroy failures are
     * caught per codec; any other exception is logged once and stops the remaining steps.
     */
    void end()
    {
        synchronized (_endedLock)
        {
            if (getEnded())
                return;

            setEnded(true);
        }

        try
        {
            // A null argument detaches, stops and destroys the current source and disables the
            // track; when that kind has no source the setter does nothing.
            setAudioCapture(null);
            setVideoCapture(null);

            synchronized (__audioRendersLock)
            {
                // Renders are destroyed but not unsubscribed from; replacing the list afterwards
                // makes later snapshots empty.
                for (AudioRenderProvider render : __audioRenders)
                {
                    render.destroyInternal();
                }
                __audioRenders = new ArrayList<AudioRenderProvider>();
            }

            synchronized (__videoRendersLock)
            {
                for (VideoRenderProvider render : __videoRenders)
                {
                    render.destroyInternal();
                }
                __videoRenders = new ArrayList<VideoRenderProvider>();
            }

            synchronized (__audioEncodersLock)
            {
                // Each codec's destroy failure is caught and logged on its own, so one failing
                // encoder does not keep the others from being destroyed.
                for (AudioCodec codec : HashMapUtil.values(__audioEncoders))
                {
                    LogDispatcher.debug("Destroying audio encoder: {0}", new String[]{codec.getKey()});
                    try
                    {
                        codec.destroyInternal();
                    }
                    catch (Exception couldNotDestroyAudioEncoder)
                    {
                        LogDispatcher.error(Strings.format("Could not destroy audio encoder: {0}", codec.getKey()), couldNotDestroyAudioEncoder);
                    }
                }
                // A new empty map, so a getAudioCodec call after end starts an encoder cache of
                // its own.
                __audioEncoders = new HashMap<String, AudioCodec>();
            }

            synchronized (__videoEncodersLock)
            {
                for (VideoCodec codec : HashMapUtil.values(__videoEncoders))
                {
                    LogDispatcher.debug("Destroying video encoder: {0}", new String[]{codec.getKey()});
                    try
                    {
                        codec.destroyInternal();
                    }
                    catch (Exception couldNotDestroyVideoEncoder)
                    {
                        LogDispatcher.error(Strings.format("Could not destroy video encoder: {0}", codec.getKey()), couldNotDestroyVideoEncoder);
                    }
                }
                __videoEncoders = new HashMap<String, VideoCodec>();
            }

            {
                // The ended handlers run after all resources are released, so a handler sees empty
                // render arrays and no capture source.
                ConsumerChain<MediaStreamTrack> handler = _onEnded;
                if (handler != null) handler.invoke(this);
            }

            // Clearing the adapter callbacks here means a later capture setter call would
            // subscribe null handlers; end is the only place they are cleared.
            _onAudioFrameCapturedEvent = null;
            _onVideoFrameCapturedEvent = null;
            _onAudioCaptureMutedEvent = null;
            _onVideoCaptureMutedEvent = null;
            _onAudioCaptureUnmutedEvent = null;
            _onVideoCaptureUnmutedEvent = null;
            _onAudioRenderMutedEvent = null;
            _onVideoRenderMutedEvent = null;
            _onAudioRenderUnmutedEvent = null;
            _onVideoRenderUnmutedEvent = null;
            _onAudioDisconnectedEvent = null;
            _onVideoDisconnectedEvent = null;
        }
        catch (Exception couldNotEndMediaTrack)
        {
            LogDispatcher.error("Could not end media track.", couldNotEndMediaTrack);
        }
    }

    /**
     * initialize must run before setAudioCapture because the setter subscribes the callbacks
     * initialize creates. With a null p the setter sees null equal to null and does nothing, so
     * the track stays disabled with no kind or label.
     */
    static MediaStreamTrack fromAudioCapture(AudioCaptureProvider p, boolean local)
    {
        MediaStreamTrack retVal = new MediaStreamTrack();
        retVal.initialize(local);
        retVal.setAudioCapture(p);
        return retVal;
    }

    /**
     * Same as fromAudioCapture, with the video source and setVideoCapture.
     */
    static MediaStreamTrack fromVideoCapture(VideoCaptureProvider p, boolean local)
    {
        MediaStreamTrack retVal = new MediaStreamTrack();
        retVal.initialize(local);
        retVal.setVideoCapture(p);
        return retVal;
    }

    AudioCaptureProvider getAudioCapture()
    {
        return __audioCapture;
    }

    // Encoders are cached per registration key and peer id; created on first use.
    private AudioCodec getAudioCodec(AudioRegistration registration, Conference conference, Link link, String localId, Object localState)
    {
        // Lookup and creation share one critical section, so two frames for the same key cannot
        // both miss and create two encoders.
        synchronized (__audioEncodersLock)
        {
            String key = registration.getKey();
            // A registration key K with peer id p1 gives the cache key K:p1; with no peer id the
            // bare key K is shared by every render whose link is absent or whose frame carried no
            // peer-id list.
            if (localId != null)
            {
                key = Strings.concat(key, ":", localId);
            }
            AudioCodec retVal;
            {
                // HashMapUtil.getInto reports whether the key was present and writes the value
                // into the holder; on a hit the cached encoder is returned at once.
                Holder local = new Holder(null);
                Holder retVal_ref = local;
                if (HashMapUtil.getInto(__audioEncoders, key, retVal_ref))
                {
                    return (AudioCodec)retVal_ref.getValue();
                }
                retVal = (AudioCodec)retVal_ref.getValue();

            }
            // Reached only on a cache miss, so this message and the create call happen once per
            // key unless creation fails.
            LogDispatcher.debug("Creating audio encoder: {0}", new String[]{key});
            try
            {
                // On an exception the error is logged and nothing is cached, so the next frame for
                // the same key tries to create the encoder again; the frame callbacks skip a
                // render whenever this returns null.
                retVal = registration.createCodec(CodecUsage.Encoder, conference, link, localId, localState);
                HashMapUtil.asMap(__audioEncoders).put(key, retVal);
            }
            catch (Exception couldNotCreateEncoder)
            {
                LogDispatcher.error(Strings.format("Could not create audio encoder: {0}", key), couldNotCreateEncoder);

            }
            return retVal;

        }

    }

    /**
     * Returns a copy made under the lock; callers may iterate it while renders are added or
     * removed on other threads.
     */
    AudioRenderProvider[] getAudioRenders()
    {
        AudioRenderProvider[] retVal;
        synchronized (__audioRendersLock)
        {
            retVal = __audioRenders.toArray(new AudioRenderProvider[0]);
        }
        return retVal;
    }

    /**
     * Falls back to 1.0 when there is no audio source, as on a video-only track.
     */
    public float getCaptureVolume()
    {
        AudioCaptureProvider captureProvider = getAudioCapture();
        if (captureProvider != null)
        {
            return captureProvider.getVolume();
        }
        return 1.0f;
    }

    /**
     * Only a RemoteAudioCaptureProvider carries the flag; any other source, or none, reports
     * false.
     */
    public boolean getDisablePLC()
    {
        AudioCaptureProvider captureProvider = getAudioCapture();
        if (captureProvider != null)
        {
            RemoteAudioCaptureProvider remoteCaptureProvider = SafeCast.castOrNull(captureProvider, RemoteAudioCaptureProvider.class);
            if (remoteCaptureProvider != null)
            {
                return remoteCaptureProvider.getDisablePLC();
            }
        }
        return false;
    }

    /**
     * Only a RemoteVideoCaptureProvider carries the flag; any other source, or none, reports
     * false.
     */
    public boolean getDisablePLI()
    {
        VideoCaptureProvider captureProvider = getVideoCapture();
        if (captureProvider != null)
        {
            RemoteVideoCaptureProvider remoteCaptureProvider = SafeCast.castOrNull(captureProvider, RemoteVideoCaptureProvider.class);
            if (remoteCaptureProvider != null)
            {
                return remoteCaptureProvider.getDisablePLI();
            }
        }
        return false;
    }

    /**
     * Set true when a capture setter attaches a source and false when one detaches it; every frame
     * and mute callback returns without effect while it is false.
     */
    public boolean getEnabled()
    {
        return _enabled;
    }

    private void setEnabled(boolean value)
    {
        _enabled = value;
    }

    private boolean _enabled;

    /**
     * Once true it is never reset, which is what makes end run its teardown only once.
     */
    public boolean getEnded()
    {
        return _ended;
    }

    private void setEnded(boolean value)
    {
        _ended = value;
    }

    private boolean _ended;

    public boolean getIsCaptureMuted()
    {
        return __captureMuted;
    }

    public boolean getIsRenderMuted()
    {
        return __renderMuted;
    }

    /**
     * Kind and label are taken from the most recently attached source and are left unchanged when
     * a source is detached.
     */
    public MediaStreamTrackKind getKind()
    {
        return _kind;
    }

    private void setKind(MediaStreamTrackKind value)
    {
        _kind = value;
    }

    private MediaStreamTrackKind _kind;

    public String getLabel()
    {
        return _label;
    }

    private void setLabel(String value)
    {
        _label = value;
    }

    private String _label;

    /**
     * Chooses between the encode-and-send path and the plain render path in the frame callbacks;
     * fixed by initialize.
     */
    public boolean getLocal()
    {
        return _local;
    }

    private void setLocal(boolean value)
    {
        _local = value;
    }

    private boolean _local;

    /**
     * The adapter callbacks built by initialize; each forwards to the matching on… method, and end
     * sets all of them to null.
     */
    private ConsumerChain<AudioCaptureMutedArgs> _onAudioCaptureMutedEvent;

    private ConsumerChain<VideoCaptureMutedArgs> _onVideoCaptureMutedEvent;

    private ConsumerChain<AudioCaptureUnmutedArgs> _onAudioCaptureUnmutedEvent;

    private ConsumerChain<VideoCaptureUnmutedArgs> _onVideoCaptureUnmutedEvent;

    private ConsumerChain<AudioRenderMutedArgs> _onAudioRenderMutedEvent;

    private ConsumerChain<VideoRenderMutedArgs> _onVideoRenderMutedEvent;

    private ConsumerChain<AudioRenderUnmutedArgs> _onAudioRenderUnmutedEvent;

    private ConsumerChain<VideoRenderUnmutedArgs> _onVideoRenderUnmutedEvent;

    /**
     * Disconnect adapters; either one ends the whole track.
     */
    private ConsumerChain<AudioCaptureDisconnectedArgs> _onAudioDisconnectedEvent;

    private ConsumerChain<VideoCaptureDisconnectedArgs> _onVideoDisconnectedEvent;

    /**
     * Subscribed to the capture source's frame event by the capture setters; they feed
     * onAudioFrameCaptured and onVideoFrameCaptured.
     */
    private ConsumerChain<AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;

    private ConsumerChain<VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;

    /**
     * Reports only the first render's volume, while setRenderVolume writes to every render; with
     * no renders it returns 1.0.
     */
    public float getRenderVolume()
    {
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null && 0 < ArrayHelper.length(audioRenders))
        {
            AudioRenderProvider audioRender = audioRenders[0];
            return audioRender.getVolume();
        }
        return 1.0f;
    }

    public MediaStreamTrackState getState()
    {
        return _state;
    }

    private void setState(MediaStreamTrackState value)
    {
        _state = value;
    }

    private MediaStreamTrackState _state;

    VideoCaptureProvider getVideoCapture()
    {
        return __videoCapture;
    }

    // Encoders are cached per registration key and peer id; created on first use.
    private VideoCodec getVideoCodec(VideoRegistration registration, Conference conference, Link link, String localId, Object localState)
    {
        // Same key scheme, locking and retry-on-failure behaviour as getAudioCodec, using the
        // video lock and map.
        synchronized (__videoEncodersLock)
        {
            String key = registration.getKey();
            if (localId != null)
            {
                key = Strings.concat(key, ":", localId);
            }
            VideoCodec retVal;
            {
                Holder local = new Holder(null);
                Holder retVal_ref = local;
                if (HashMapUtil.getInto(__videoEncoders, key, retVal_ref))
                {
                    return (VideoCodec)retVal_ref.getValue();
                }
                retVal = (VideoCodec)retVal_ref.getValue();

            }
            LogDispatcher.debug("Creating video encoder: {0}", new String[]{key});
            try
            {
                retVal = registration.createCodec(CodecUsage.Encoder, conference, link, localId, localState);
                HashMapUtil.asMap(__videoEncoders).put(key, retVal);
            }
            catch (Exception couldNotCreateEncoder)
            {
                LogDispatcher.error(Strings.format("Could not create video encoder: {0}", key), couldNotCreateEncoder);

            }
            return retVal;

        }

    }

    /**
     * Copy taken under __videoRendersLock, as in getAudioRenders.
     */
    VideoRenderProvider[] getVideoRenders()
    {
        VideoRenderProvider[] retVal;
        synchronized (__videoRendersLock)
        {
            retVal = __videoRenders.toArray(new VideoRenderProvider[0]);
        }
        return retVal;
    }

    /**
     * Each adapter discards any exception from its handler, so a failure in frame or mute
     * handling, including one thrown by a user handler, never propagates back into the source or
     * render that raised the event.
     */
    private void initialize(boolean local)
    {
        setLocal(local);
        _onAudioFrameCapturedEvent = new ConsumerChain<AudioFrameCapturedArgs>()
        {
            public void invoke(AudioFrameCapturedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioFrameCaptured(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoFrameCapturedEvent = new ConsumerChain<VideoFrameCapturedArgs>()
        {
            public void invoke(VideoFrameCapturedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoFrameCaptured(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onAudioCaptureMutedEvent = new ConsumerChain<AudioCaptureMutedArgs>()
        {
            public void invoke(AudioCaptureMutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioCaptureMuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoCaptureMutedEvent = new ConsumerChain<VideoCaptureMutedArgs>()
        {
            public void invoke(VideoCaptureMutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoCaptureMuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onAudioCaptureUnmutedEvent = new ConsumerChain<AudioCaptureUnmutedArgs>()
        {
            public void invoke(AudioCaptureUnmutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioCaptureUnmuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoCaptureUnmutedEvent = new ConsumerChain<VideoCaptureUnmutedArgs>()
        {
            public void invoke(VideoCaptureUnmutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoCaptureUnmuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onAudioRenderMutedEvent = new ConsumerChain<AudioRenderMutedArgs>()
        {
            public void invoke(AudioRenderMutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioRenderMuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoRenderMutedEvent = new ConsumerChain<VideoRenderMutedArgs>()
        {
            public void invoke(VideoRenderMutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoRenderMuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onAudioRenderUnmutedEvent = new ConsumerChain<AudioRenderUnmutedArgs>()
        {
            public void invoke(AudioRenderUnmutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioRenderUnmuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoRenderUnmutedEvent = new ConsumerChain<VideoRenderUnmutedArgs>()
        {
            public void invoke(VideoRenderUnmutedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoRenderUnmuted(args);
                }
                catch (Exception ex)
                {}
            }

        };
        // Disconnection of either source ends the track; end's once-only check makes repeated
        // disconnect events harmless.
        _onAudioDisconnectedEvent = new ConsumerChain<AudioCaptureDisconnectedArgs>()
        {
            public void invoke(AudioCaptureDisconnectedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onAudioDisconnected(args);
                }
                catch (Exception ex)
                {}
            }

        };
        _onVideoDisconnectedEvent = new ConsumerChain<VideoCaptureDisconnectedArgs>()
        {
            public void invoke(VideoCaptureDisconnectedArgs args)
            {
                try
                {
                    MediaStreamTrack.this.onVideoDisconnected(args);
                }
                catch (Exception ex)
                {}
            }

        };
    }

    /**
     * The video mute runs even after a failed audio mute because mute() is evaluated before &&
     * retVal. Example: audio true, video false gives false; with no sources the result is true.
     */
    public boolean muteCapture()
    {
        boolean retVal = true;
        AudioCaptureProvider audioMedia = getAudioCapture();
        if (audioMedia != null)
        {
            retVal = audioMedia.mute();
        }
        VideoCaptureProvider videoMedia = getVideoCapture();
        if (videoMedia != null)
        {
            retVal = videoMedia.mute() && retVal;
        }
        return retVal;
    }

    /**
     * Every render's mute() is called, since it is evaluated before retVal; one false makes the
     * result false, and empty lists give true. __renderMuted changes only through the render mute
     * callbacks, not here.
     */
    public boolean muteRender()
    {
        boolean retVal = true;
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender : audioRenders)
            {
                if (audioRender.mute() && retVal)
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }
        VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null)
        {
            for (VideoRenderProvider videoRender : videoRenders)
            {
                if (videoRender.mute() && retVal)
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    /**
     * Ignored while the track is disabled; otherwise sets the shared flag before raising the
     * handlers, so a handler reading getIsCaptureMuted sees true.
     */
    private void onAudioCaptureMuted(AudioCaptureMutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __captureMuted = true;
            {
                ConsumerChain<MediaStreamTrack> handler = _onCaptureMuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    /**
     * Mirror of onAudioCaptureMuted, clearing the flag before raising the unmuted handlers.
     */
    private void onAudioCaptureUnmuted(AudioCaptureUnmutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __captureMuted = false;
            {
                ConsumerChain<MediaStreamTrack> handler = _onCaptureUnmuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    private void onAudioDisconnected(AudioCaptureDisconnectedArgs args)
    {
        end();
    }

    /**
     * On a local track, when the frame carries a peer-id list and a render has a link, the render
     * is served only if its link's peer id is in the list; otherwise every render matches. Each
     * matching render gets its encoder, hands its queued RTCP to it, encodes the shared buffer
     * unless bypassed, then renders. Example: peer ids {a, b} with renders linked to a and c send
     * only to a.
     */
    private void onAudioFrameCaptured(AudioFrameCapturedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            {
                BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> handler = _onAudioCaptured;
                if (handler != null) handler.invoke(track, args);
            }
            AudioRenderProvider[] audioRenders = track.getAudioRenders();
            if (track.getLocal())
            {
                for (AudioRenderProvider render : audioRenders)
                {
                    // A local track must hold only RemoteAudioRenderProvider renders; any other
                    // type makes the cast throw, and because the adapter discards that exception,
                    // the remaining renders skip this frame.
                    RemoteAudioRenderProvider remoteRenderProvider = (RemoteAudioRenderProvider) render;
                    boolean match = true;
                    String peerId = null;
                    Object peerState = null;
                    Link link = null;
                    String[] peerIds = args.getPeerIds();
                    if (peerIds != null && remoteRenderProvider.getLink() != null)
                    {
                        link = remoteRenderProvider.getLink();
                        peerId = link.getPeerId();
                        peerState = link.getPeerState();
                        match = peerIdExists(peerId, peerIds);
                    }
                    if (match)
                    {
                        // peerId and link stay null when no filtering applies, so such renders
                        // share the encoder cached under the bare registration key.
                        AudioCodec codec = getAudioCodec(remoteRenderProvider.getRegistration(), remoteRenderProvider.getConference(), link, peerId, peerState);
                        if (codec != null)
                        {
                            // RTCP queued on this render is drained each frame and given to its
                            // encoder before the buffer is encoded.
                            RTCPPacket[] rtcpPackets = remoteRenderProvider.dequeueRtcpPackets();
                            if (rtcpPackets != null)
                            {
                                codec.processRTCP(rtcpPackets);
                            }
                            if (!remoteRenderProvider.getBypassEncode())
                            {
                                // encode is called on the same buffer object from args for each
                                // matching render in turn, and that buffer is then passed to the
                                // render.
                                args.getBuffer().encode(codec);
                            }
                            remoteRenderProvider.renderInternal(args.getBuffer());
                        }
                    }
                }
            }
            else
            {
                // Non-local track: no peer filtering and no encoding; each render receives the
                // buffer exactly as delivered by the source.
                for (AudioRenderProvider render : audioRenders)
                {
                    render.renderInternal(args.getBuffer());
                }
            }
        }
    }

    /**
     * Raised by any subscribed audio render; the flag is shared with video renders, so it reflects
     * whichever render reported last.
     */
    private void onAudioRenderMuted(AudioRenderMutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __renderMuted = true;
            {
                ConsumerChain<MediaStreamTrack> handler = _onRenderMuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    /**
     * Clears the shared render flag and raises the unmuted handlers, only while enabled.
     */
    private void onAudioRenderUnmuted(AudioRenderUnmutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __renderMuted = false;
            {
                ConsumerChain<MediaStreamTrack> handler = _onRenderUnmuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    /**
     * Sets the same __captureMuted flag as the audio callback, so the flag does not tell which
     * kind was muted.
     */
    private void onVideoCaptureMuted(VideoCaptureMutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __captureMuted = true;
            {
                ConsumerChain<MediaStreamTrack> handler = _onCaptureMuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    private void onVideoCaptureUnmuted(VideoCaptureUnmutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __captureMuted = false;
            {
                ConsumerChain<MediaStreamTrack> handler = _onCaptureUnmuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    /**
     * Source disconnection ends the track, as in onAudioDisconnected.
     */
    private void onVideoDisconnected(VideoCaptureDisconnectedArgs args)
    {
        end();
    }

    /**
     * Same flow as onAudioFrameCaptured, with the video render list, getVideoCodec and the video
     * captured handler.
     */
    private void onVideoFrameCaptured(VideoFrameCapturedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            {
                BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> handler = _onVideoCaptured;
                if (handler != null) handler.invoke(track, args);
            }
            VideoRenderProvider[] videoRenders = track.getVideoRenders();
            if (track.getLocal())
            {
                for (VideoRenderProvider render : videoRenders)
                {
                    // A local track must hold only RemoteVideoRenderProvider renders, for the same
                    // reason as on the audio path.
                    RemoteVideoRenderProvider remoteRenderProvider = (RemoteVideoRenderProvider) render;
                    boolean match = true;
                    String peerId = null;
                    Object peerState = null;
                    Link link = null;
                    String[] peerIds = args.getPeerIds();
                    if (peerIds != null && remoteRenderProvider.getLink() != null)
                    {
                        link = remoteRenderProvider.getLink();
                        peerId = link.getPeerId();
                        peerState = link.getPeerState();
                        match = peerIdExists(peerId, peerIds);
                    }
                    if (match)
                    {
                        // Encoder is looked up per frame; after the first frame for a key this is
                        // a map hit under __videoEncodersLock.
                        VideoCodec codec = getVideoCodec(remoteRenderProvider.getRegistration(), remoteRenderProvider.getConference(), link, peerId, peerState);
                        if (codec != null)
                        {
                            RTCPPacket[] rtcpPackets = remoteRenderProvider.dequeueRtcpPackets();
                            if (rtcpPackets != null)
                            {
                                codec.processRTCP(rtcpPackets);
                            }
                            if (!remoteRenderProvider.getBypassEncode())
                            {
                                args.getBuffer().encode(codec);
                            }
                            remoteRenderProvider.renderInternal(args.getBuffer());
                        }
                    }
                }
            }
            else
            {
                for (VideoRenderProvider render : videoRenders)
                {
                    render.renderInternal(args.getBuffer());
                }
            }
        }
    }

    private void onVideoRenderMuted(VideoRenderMutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __renderMuted = true;
            {
                ConsumerChain<MediaStreamTrack> handler = _onRenderMuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    private void onVideoRenderUnmuted(VideoRenderUnmutedArgs args)
    {
        final MediaStreamTrack track = this;
        if (track.getEnabled())
        {
            __renderMuted = false;
            {
                ConsumerChain<MediaStreamTrack> handler = _onRenderUnmuted;
                if (handler != null) handler.invoke(track);
            }
        }
    }

    /**
     * Linear scan with a null-safe comparison: a null peerId matches only a null entry, otherwise
     * String.equals decides. Example: "p1" against {"p0", "p1"} gives true; an empty array gives
     * false.
     */
    private boolean peerIdExists(String peerId, String[] peerIds)
    {
        for (String id : peerIds)
        {
            if (peerId == null ? peerId == id : peerId.equals(id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Unsubscribes the track's mute callbacks and reports whether the list held the render;
     * ArrayList.remove drops only the first occurrence, so a render added twice stays listed once.
     */
    boolean removeAudioRender(AudioRenderProvider value)
    {
        boolean retVal;
        synchronized (__audioRendersLock)
        {
            value.removeOnMuted(_onAudioRenderMutedEvent);
            value.removeOnUnmuted(_onAudioRenderUnmutedEvent);
            retVal = __audioRenders.remove(value);
        }
        return retVal;
    }

    /**
     * MergeUtils.split takes the handler out of the chain; pass the same instance that
     * addOnAudioCaptured returned.
     */
    public void removeOnAudioCaptured(BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> handler)
    {
        _onAudioCaptured = MergeUtils.split(_onAudioCaptured, handler);
    }

    public void removeOnCaptureMuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onCaptureMuted = MergeUtils.split(_onCaptureMuted, handler);
    }

    public void removeOnCaptureUnmuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onCaptureUnmuted = MergeUtils.split(_onCaptureUnmuted, handler);
    }

    public void removeOnEnded(ConsumerChain<MediaStreamTrack> handler)
    {
        _onEnded = MergeUtils.split(_onEnded, handler);
    }

    public void removeOnRenderMuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onRenderMuted = MergeUtils.split(_onRenderMuted, handler);
    }

    public void removeOnRenderUnmuted(ConsumerChain<MediaStreamTrack> handler)
    {
        _onRenderUnmuted = MergeUtils.split(_onRenderUnmuted, handler);
    }

    public void removeOnVideoCaptured(BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> handler)
    {
        _onVideoCaptured = MergeUtils.split(_onVideoCaptured, handler);
    }

    /**
     * Video counterpart of removeAudioRender, with the same first-occurrence removal.
     */
    boolean removeVideoRender(VideoRenderProvider value)
    {
        boolean retVal;
        synchronized (__videoRendersLock)
        {
            value.removeOnMuted(_onVideoRenderMutedEvent);
            value.removeOnUnmuted(_onVideoRenderUnmutedEvent);
            retVal = __videoRenders.remove(value);
        }
        return retVal;
    }

    /**
     * Calls each render's public render method on a snapshot, unlike the frame path, which uses
     * renderInternal; a failing render is logged and the loop continues with the next one.
     */
    public void renderAudio(AudioBuffer data)
    {
        for (AudioRenderProvider renderProvider : getAudioRenders())
        {
            try
            {
                renderProvider.render(data);
            }
            catch (Exception couldNotRenderAudio)
            {
                LogDispatcher.error("Could not render audio.", couldNotRenderAudio);
            }
        }
    }

    /**
     * Same per-render error isolation as renderAudio, for video buffers.
     */
    public void renderVideo(VideoBuffer data)
    {
        for (VideoRenderProvider renderProvider : getVideoRenders())
        {
            try
            {
                renderProvider.render(data);
            }
            catch (Exception couldNotRenderVideo)
            {
                LogDispatcher.error("Could not render video.", couldNotRenderVideo);
            }
        }
    }

    /**
     * Does nothing when the value equals the current source or both are null. Otherwise the old
     * source is unsubscribed first, then stopped and destroyed with any failure only logged, so
     * the swap always completes. Attaching sets kind, label and enabled; detaching only clears
     * enabled.
     */
    private void setAudioCapture(AudioCaptureProvider value)
    {
        AudioCaptureProvider currentAudio = __audioCapture;
        if ((currentAudio == null ? currentAudio != value : !currentAudio.equals(value)))
        {
            if (__audioCapture != null)
            {
                __audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
                try
                {
                    __audioCapture.stopInternal();
                    __audioCapture.destroyInternal();
                }
                catch (Exception couldNotStopOrDestroy)
                {
                    LogDispatcher.error("Could not stop/destroy previous audio capture.", couldNotStopOrDestroy);
                }
            }
            __audioCapture = value;
            if (__audioCapture != null)
            {
                // Removing before adding keeps each callback registered once, even if this source
                // already carried the track's callbacks.
                __audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);
                __audioCapture.addOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.addOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.addOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.addOnDisconnected(_onAudioDisconnectedEvent);
                setKind(MediaStreamTrackKind.Audio);
                setLabel(__audioCapture.getLabel());
                setEnabled(true);
            }
            else
            {
                setEnabled(false);
            }
        }
    }

    /**
     * Without an audio source the value is dropped, and getCaptureVolume then reports 1.0.
     */
    public void setCaptureVolume(float value)
    {
        AudioCaptureProvider captureProvider = getAudioCapture();
        if (captureProvider != null)
        {
            captureProvider.setVolume(value);
        }
    }

    /**
     * Applied only when the audio source is a RemoteAudioCaptureProvider; otherwise the value is
     * dropped.
     */
    public void setDisablePLC(boolean value)
    {
        AudioCaptureProvider captureProvider = getAudioCapture();
        if (captureProvider != null)
        {
            RemoteAudioCaptureProvider remoteCaptureProvider = SafeCast.castOrNull(captureProvider, RemoteAudioCaptureProvider.class);
            if (remoteCaptureProvider != null)
            {
                remoteCaptureProvider.setDisablePLC(value);
            }
        }
    }

    /**
     * Applied only when the video source is a RemoteVideoCaptureProvider; otherwise the value is
     * dropped.
     */
    public void setDisablePLI(boolean value)
    {
        VideoCaptureProvider captureProvider = getVideoCapture();
        if (captureProvider != null)
        {
            RemoteVideoCaptureProvider remoteCaptureProvider = SafeCast.castOrNull(captureProvider, RemoteVideoCaptureProvider.class);
            if (remoteCaptureProvider != null)
            {
                remoteCaptureProvider.setDisablePLI(value);
            }
        }
    }

    /**
     * Writes the value to every current render; renders added later keep their own volume.
     */
    public void setRenderVolume(float value)
    {
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender : audioRenders)
            {
                audioRender.setVolume(value);
            }
        }
    }

    /**
     * Video counterpart of setAudioCapture, with the same equality check, stop-and-destroy of the
     * old source and re-subscription; it is package-private, so other classes in the package can
     * swap the video source.
     */
    void setVideoCapture(VideoCaptureProvider value)
    {
        VideoCaptureProvider currentVideo = __videoCapture;
        if ((currentVideo == null ? currentVideo != value : !currentVideo.equals(value)))
        {
            if (__videoCapture != null)
            {
                __videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);
                try
                {
                    __videoCapture.stopInternal();
                    __videoCapture.destroyInternal();
                }
                catch (Exception couldNotStopOrDestroy)
                {
                    LogDispatcher.error("Could not stop/destroy previous video capture.", couldNotStopOrDestroy);
                }
            }
            __videoCapture = value;
            if (__videoCapture != null)
            {
                __videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);
                __videoCapture.addOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.addOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.addOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.addOnDisconnected(_onVideoDisconnectedEvent);
                setKind(MediaStreamTrackKind.Video);
                setLabel(__videoCapture.getLabel());
                setEnabled(true);
            }
            else
            {
                setEnabled(false);
            }
        }
    }

    /**
     * Mirror of muteCapture: both unmute calls always run, and the result is true only if every
     * present source returned true.
     */
    public boolean unmuteCapture()
    {
        boolean retVal = true;
        AudioCaptureProvider audioMedia = getAudioCapture();
        if (audioMedia != null)
        {
            retVal = audioMedia.unmute();
        }
        VideoCaptureProvider videoMedia = getVideoCapture();
        if (videoMedia != null)
        {
            retVal = videoMedia.unmute() && retVal;
        }
        return retVal;
    }

    /**
     * Mirror of muteRender: every render's unmute() is called, and a single false makes the result
     * false.
     */
    public boolean unmuteRender()
    {
        boolean retVal = true;
        AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null)
        {
            for (AudioRenderProvider audioRender : audioRenders)
            {
                if (audioRender.unmute() && retVal)
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }
        VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null)
        {
            for (VideoRenderProvider videoRender : videoRenders)
            {
                if (videoRender.unmute() && retVal)
                {
                    retVal = true;
                }
                else
                {
                    retVal = false;
                }
            }
        }
        return retVal;
    }
}

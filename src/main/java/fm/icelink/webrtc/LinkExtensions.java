/*
 * Stores and retrieves per-link WebRTC state on a Link as dynamic values, each under a fixed
 * string key: the remote media stream, indexed local and remote audio/video render providers,
 * data-channel providers, an SSRC map and a reliable data manager. Getters read a key and pass the
 * value through SafeCast.castOrNull with the expected class, while setters and unsetters write or
 * remove that same key, so a getter only sees what the matching setter stored. Public helpers for
 * muting, volume, rendering and sending look the stored object up first and fall back to a fixed
 * result (false, 1f, -1 or no action) when it is null. Only the accessors that create, replace or
 * remove the remote stream lock on the Link; other keys are read and written without locking.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;

import java.util.HashMap;

import app.chat.ArrayHelper;
import app.chat.IntegerStrings;
import app.chat.SafeCast;
import app.chat.Strings;
import app.chat.Utf8Codec;

/**
 * Declared abstract and holding only static members; callers work through the static methods,
 * passing the Link whose dynamic values hold the state.
 */
public abstract class LinkExtensions
{    
    /**
     * The stream, data-channel, SSRC-map and reliable-manager keys are used unchanged, while the
     * four render keys are prefixes that each indexed accessor extends with the index's string
     * form, giving one slot per index.
     */
    private static String _remoteStreamKey = "fm.icelink.webrtc.remoteStream";
    private static String _localAudioRenderKey = "fm.icelink.webrtc.localAudioRender";
    private static String _localVideoRenderKey = "fm.icelink.webrtc.localVideoRender";
    private static String _remoteAudioRenderKey = "fm.icelink.webrtc.remoteAudioRender";
    private static String _remoteVideoRenderKey = "fm.icelink.webrtc.remoteVideoRender";
    private static String _remoteDataChannelCaptureKey = "fm.icelink.webrtc.remoteDataChannelCapture";
    private static String _remoteDataChannelRenderKey = "fm.icelink.webrtc.remoteDataChannelRender";
    private static String _dataChannelSsrcMapKey = "fm.icelink.webrtc.dataChannelSsrcMap";
    private static String _reliableDataManagerKey = "fm.icelink.webrtc.reliableDataManager";

    static HashMap<String, String> getDataChannelSsrcMap(Link link)
    {
        // The raw HashMap cast is an unchecked conversion to HashMap<String, String>, so entry
        // types are not checked here and depend on what setDataChannelSsrcMap stored.
        return SafeCast.<HashMap>castOrNull(link.getDynamicValue((_dataChannelSsrcMapKey)), HashMap.class);
    }
    
    /**
     * Returns the stored remote stream and removes it. Holding the Link's monitor across the read
     * and the unset stops another locked stream accessor from inserting or replacing the stream in
     * between; the nested lock in unsetRemoteStream succeeds because Java monitors are reentrant.
     */
    static MediaStream getDeleteRemoteStream(Link link)
    { 
        MediaStream retVal = null;

        synchronized (link)
        {
            retVal = getRemoteStream(link);
            unsetRemoteStream(link);
        }

        return retVal;
    }

    /**
     * Returns the existing remote stream, or creates, stores and returns a new one. The lock makes
     * check-then-create atomic against the other locked stream accessors, so two concurrent
     * callers get the same MediaStream instead of each storing its own.
     */
    static MediaStream getInsertRemoteStream(Link link)
    { 
        MediaStream retVal = null;

        synchronized (link)
        {
            retVal = getRemoteStream(link);

            if (retVal == null)
            {
                retVal = new MediaStream();
                setRemoteStream(link, retVal);
            }
        }

        return retVal;
    }

    public static AudioRenderProvider getLocalAudioRenderProvider(Link link, int index)
    { 
        // Each index is a separate slot, so a provider stored with setLocalAudioRenderProvider at
        // index 2 is only found by asking for index 2.
        return SafeCast.<AudioRenderProvider>castOrNull(link.getDynamicValue(Strings.concat(_localAudioRenderKey, IntegerStrings.integerToString(index))), AudioRenderProvider.class);
    }

    public static AudioRenderProvider getLocalAudioRenderProvider(Link link)
    { 
        // Index 0 is the slot the index-less overloads read.
        return getLocalAudioRenderProvider(link, 0);
    }

    public static VideoRenderProvider getLocalVideoRenderProvider(Link link, int index)
    { 
        return SafeCast.<VideoRenderProvider>castOrNull(link.getDynamicValue(Strings.concat(_localVideoRenderKey, IntegerStrings.integerToString(index))), VideoRenderProvider.class);
    }

    public static VideoRenderProvider getLocalVideoRenderProvider(Link link)
    { 
        return getLocalVideoRenderProvider(link, 0);
    }

    static ReliableDataManager getReliableDataManager(Link link)
    { 
        return SafeCast.<ReliableDataManager>castOrNull(link.getDynamicValue(_reliableDataManagerKey), ReliableDataManager.class);
    }

    static RemoteAudioRenderProvider getRemoteAudioRenderProvider(Link link, int index)
    { 
        return SafeCast.<RemoteAudioRenderProvider>castOrNull(link.getDynamicValue(Strings.concat(_remoteAudioRenderKey, IntegerStrings.integerToString(index))), RemoteAudioRenderProvider.class);
    }

    public static float getRemoteAudioVolume(Link link)
    { 
        // Starts at 1f, so a link with no remote stream reports 1f instead of failing.
        float retVal = 1f;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.getAudioVolume();
        }

        return retVal;
    }

    static RemoteDataChannelCaptureProvider getRemoteDataChannelCaptureProvider(Link link)
    { 
        return SafeCast.<RemoteDataChannelCaptureProvider>castOrNull(link.getDynamicValue(_remoteDataChannelCaptureKey), RemoteDataChannelCaptureProvider.class);
    }

    static RemoteDataChannelRenderProvider getRemoteDataChannelRenderProvider(Link link)
    { 
        return SafeCast.<RemoteDataChannelRenderProvider>castOrNull(link.getDynamicValue(_remoteDataChannelRenderKey), RemoteDataChannelRenderProvider.class);
    }

    public static MediaStream getRemoteStream(Link link)
    { 
        // This read takes no lock, so it can return a stream that a concurrent
        // getDeleteRemoteStream removes right after.
        return SafeCast.<MediaStream>castOrNull(link.getDynamicValue(_remoteStreamKey), MediaStream.class);
    }

    public static Object getRemoteVideoControl(Link link, int index)
    { 
        Object retVal = null;
        VideoRenderProvider provider;
        provider = getLocalVideoRenderProvider(link, index);

        if (provider != null)
        {
            retVal = provider.getControl();
        }

        return retVal;
    }

    public static Object getRemoteVideoControl(Link link)
    { 
        return getRemoteVideoControl(link, 0);
    }

    static RemoteVideoRenderProvider getRemoteVideoRenderProvider(Link link, int index)
    { 
        return SafeCast.<RemoteVideoRenderProvider>castOrNull(link.getDynamicValue(Strings.concat(_remoteVideoRenderKey, IntegerStrings.integerToString(index))), RemoteVideoRenderProvider.class);
    }

    public static boolean muteRemoteAudio(Link link)
    { 
        // Returns false both when no stream exists and when muteAudio reports false, so callers
        // cannot tell the two apart from the result.
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.muteAudio();
        }

        return retVal;
    }

    public static boolean muteRemoteVideo(Link link)
    { 
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.muteVideo();
        }

        return retVal;
    }

    public static boolean remoteAudioIsMuted(Link link)
    { 
        // With no stream, the link reports audio as unmuted.
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.getAudioIsMuted();
        }

        return retVal;
    }

    public static boolean remoteVideoIsMuted(Link link)
    { 
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.getVideoIsMuted();
        }

        return retVal;
    }

    public static void renderRemoteAudio(Link link, AudioBuffer audioBuffer)
    { 
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            // Audio arriving before a stream is stored, or after it is removed, is dropped without
            // any signal to the caller.
            remoteStream.renderAudio(audioBuffer);
        }
    }

    public static void renderRemoteVideo(Link link, VideoBuffer videoBuffer)
    { 
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            remoteStream.renderVideo(videoBuffer);
        }
    }

    public static int sendData(Link link, DataChannelInfo channelInfo, String data)
    { 
        // -1 means no data-channel render provider is stored; otherwise the count is whatever the
        // provider's render call returns.
        int bytesSent = -1;
        RemoteDataChannelRenderProvider remoteDataProvider = getRemoteDataChannelRenderProvider(link);

        if (remoteDataProvider != null)
        {
            // channelInfo is dereferenced only inside this branch, so a null channelInfo causes a
            // failure only when a provider exists; its synchronization source tags the outgoing
            // buffer.
            bytesSent = remoteDataProvider.render(new DataChannelBuffer(data, channelInfo.getSynchronizationSource()));
        }

        return bytesSent;
    }

    public static boolean sendReliableBytes(Link link, ReliableDataChannel dataChannel, byte[] buffer)
    { 
        // message type for binary data; 57 marks an empty payload
        long messageType = 53L;

        if ((buffer == null) | (ArrayHelper.length(buffer) == 0))
        {
            messageType = 57L;
        }

        // The message type is fixed before the manager lookup. True is returned as soon as
        // sendData has been called, whatever the manager does with the payload; false only means
        // no manager is stored.
        ReliableDataManager dataManager = getReliableDataManager(link);

        if (dataManager != null)
        {
            dataManager.sendData(dataChannel, buffer, messageType);
            return true;
        }

        return false;
    }

    public static boolean sendReliableString(Link link, ReliableDataChannel dataChannel, String data)
    { 
        // message type for string data; 56 marks an empty payload
        long messageType = 51L;

        if ((data == null) | (Strings.length(data) == 0))
        {
            messageType = 56L;
        }

        ReliableDataManager dataManager = getReliableDataManager(link);

        if (dataManager != null)
        {
            // The string is encoded to UTF-8 bytes first, so the manager receives bytes for both
            // string and binary sends, told apart only by messageType.
            dataManager.sendData(dataChannel, Utf8Codec.create().encode(data), messageType);
            return true;
        }

        return false;
    }

    static void setDataChannelSsrcMap(Link link, HashMap<String, String> value)
    { 
        link.setDynamicValue(_dataChannelSsrcMapKey, value);
    }

    static void setLocalAudioRenderProvider(Link link, AudioRenderProvider value, int index)
    { 
        link.setDynamicValue(Strings.concat(_localAudioRenderKey, IntegerStrings.integerToString(index)), value);
    }

    static void setLocalVideoRenderProvider(Link link, VideoRenderProvider value, int index)
    { 
        link.setDynamicValue(Strings.concat(_localVideoRenderKey, IntegerStrings.integerToString(index)), value);
    }

    static void setReliableDataManager(Link link, ReliableDataManager value)
    { 
        link.setDynamicValue(_reliableDataManagerKey, value);
    }

    static void setRemoteAudioRenderProvider(Link link, RemoteAudioRenderProvider value, int index)
    { 
        link.setDynamicValue(Strings.concat(_remoteAudioRenderKey, IntegerStrings.integerToString(index)), value);
    }

    public static boolean setRemoteAudioVolume(Link link, float volume)
    { 
        // Returns true whenever a stream exists, without checking the volume's range. The value is
        // set on the stream object, not on the link, so a stream created later by
        // getInsertRemoteStream does not inherit it.
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            remoteStream.setAudioVolume(volume);
            retVal = true;
        }

        return retVal;
    }

    static void setRemoteDataChannelCaptureProvider(Link link, RemoteDataChannelCaptureProvider value)
    { 
        link.setDynamicValue(_remoteDataChannelCaptureKey, value);
    }

    static void setRemoteDataChannelRenderProvider(Link link, RemoteDataChannelRenderProvider value)
    { 
        link.setDynamicValue(_remoteDataChannelRenderKey, value);
    }

    static void setRemoteStream(Link link, MediaStream value)
    { 
        // Locks like the insert and delete accessors so that a replacement cannot interleave with
        // their read-then-write sequences.
        synchronized (link)
        {
            link.setDynamicValue(_remoteStreamKey, value);
        }
    }

    static void setRemoteVideoRenderProvider(Link link, RemoteVideoRenderProvider value, int index)
    { 
        link.setDynamicValue(Strings.concat(_remoteVideoRenderKey, IntegerStrings.integerToString(index)), value);
    }

    public static boolean toggleRemoteAudioMute(Link link)
    { 
        // Example: with no stream, remoteAudioIsMuted gives false, so muteRemoteAudio runs and
        // also returns false; with a muted stream, unmuteAudio's result is returned. The state
        // check and the change are separate lookups and are not done under one lock.
        boolean retVal = false;

        if (remoteAudioIsMuted(link))
        {
            retVal = unmuteRemoteAudio(link);
        }
        else
        {
            retVal = muteRemoteAudio(link);
        }

        return retVal;
    }

    public static boolean toggleRemoteVideoMute(Link link)
    { 
        // Same pattern as the audio toggle: the result is whatever the chosen mute or unmute call
        // returns, and false when no stream is stored.
        boolean retVal = false;

        if (remoteVideoIsMuted(link))
        {
            retVal = unmuteRemoteVideo(link);
        }
        else
        {
            retVal = muteRemoteVideo(link);
        }

        return retVal;
    }

    public static boolean unmuteRemoteAudio(Link link)
    { 
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.unmuteAudio();
        }

        return retVal;
    }

    public static boolean unmuteRemoteVideo(Link link)
    { 
        boolean retVal = false;
        MediaStream remoteStream;
        remoteStream = getRemoteStream(link);

        if (remoteStream != null)
        {
            retVal = remoteStream.unmuteVideo();
        }

        return retVal;
    }

    static boolean unsetDataChannelSsrcMap(Link link)
    { 
        // Passes on the Link's report of whether a value was removed.
        return link.unsetDynamicValue(_dataChannelSsrcMapKey);
    }

    static boolean unsetLocalAudioRenderProvider(Link link, int index)
    { 
        return link.unsetDynamicValue(Strings.concat(_localAudioRenderKey, IntegerStrings.integerToString(index)));
    }

    static boolean unsetLocalVideoRenderProvider(Link link, int index)
    { 
        return link.unsetDynamicValue(Strings.concat(_localVideoRenderKey, IntegerStrings.integerToString(index)));
    }

    static boolean unsetReliableDataManager(Link link)
    { 
        return link.unsetDynamicValue(_reliableDataManagerKey);
    }

    static boolean unsetRemoteAudioRenderProvider(Link link, int index)
    { 
        return link.unsetDynamicValue(Strings.concat(_remoteAudioRenderKey, IntegerStrings.integerToString(index)));
    }

    static boolean unsetRemoteDataChannelCaptureProvider(Link link)
    { 
        return link.unsetDynamicValue(_remoteDataChannelCaptureKey);
    }

    static boolean unsetRemoteDataChannelRenderProvider(Link link)
    { 
        return link.unsetDynamicValue(_remoteDataChannelRenderKey);
    }

    static void unsetRemoteStream(Link link)
    { 
        // The removal result is discarded here, unlike the other unset methods, which return it.
        synchronized (link)
        {
            link.unsetDynamicValue(_remoteStreamKey);
        }
    }

    static boolean unsetRemoteVideoRenderProvider(Link link, int index)
    { 
        // Removes only the slot for this index; slots for other indexes stay stored.
        return link.unsetDynamicValue(Strings.concat(_remoteVideoRenderKey, IntegerStrings.integerToString(index)));
    }
}

/*
 * Connects one receive stream to any number of send streams through two shared incoming render
 * providers. The constructor fixes the audio and video flags, then builds a receive stream with
 * null capture providers whose render factories always return those shared providers. Each
 * getSendMediaStream call creates a new outgoing capture provider pair and registers the enabled
 * ones with the shared providers. It returns a stream that renders into null providers. Disconnect
 * handlers later unregister each outgoing provider from the matching shared provider.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;
import app.chat.LogDispatcher;

public class Distributor {

    /**
     * Both flags are fixed by the constructor and are passed to GetMediaArgs for the receive
     * stream and for every send stream.
     */
    private boolean __audio;
    public boolean getAudio() { return __audio; }

    private boolean __video;
    public boolean getVideo() { return __video; }

    /**
     * Holds what DistributorMedia returned, which is null if the success callback had not fired
     * before getMedia returned.
     */
    private LocalMediaStream __receiveMediaStream;
    public LocalMediaStream getReceiveMediaStream() { return __receiveMediaStream; }
    private void getReceiveMediaStreamFailure(GetMediaFailureArgs arg) {
        LogDispatcher.info("Could not get receive media for distributor.");
    }

    /**
     * One instance per distributor; every render request from the receive stream gets this same
     * object, so all send streams register on it.
     */
    private IncomingAudioRenderProvider _receiveAudioRenderProvider = new IncomingAudioRenderProvider();
    private AudioRenderProvider createReceiveAudioRenderProvider(CreateAudioRenderProviderArgs arg) {
        return _receiveAudioRenderProvider;
    }

    private IncomingVideoRenderProvider _receiveVideoRenderProvider = new IncomingVideoRenderProvider();
    private VideoRenderProvider createReceiveVideoRenderProvider(CreateVideoRenderProviderArgs arg) {
        return _receiveVideoRenderProvider;
    }

    private LocalMediaStream createReceiveMediaStream() throws Exception
    {
        // Captured so the anonymous callbacks can reach this distributor's private methods.
        final Distributor distributor = this;

        GetMediaArgs getMediaArgs = new GetMediaArgs(getAudio(), getVideo());
        // Null capture providers mean the receive stream requests no local device input; only its
        // render side is used.
        getMediaArgs.setAudioCaptureProvider(new NullAudioCaptureProvider());
        getMediaArgs.setVideoCaptureProvider(new NullVideoCaptureProvider());
        getMediaArgs.setCreateAudioRenderProvider(new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs arg) {
                // An exception while creating the provider is swallowed and turned into a null
                // provider.
                try { return distributor.createReceiveAudioRenderProvider(arg); } catch(Exception ex) { return null; }
            } } );
        getMediaArgs.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
            public VideoRenderProvider invoke(CreateVideoRenderProviderArgs arg) { 
                try { return distributor.createReceiveVideoRenderProvider(arg); } catch(Exception ex) { return null; }
            } } );
        getMediaArgs.setOnFailure(new ConsumerChain<GetMediaFailureArgs>() {
            public void invoke(GetMediaFailureArgs arg) {
                try { distributor.getReceiveMediaStreamFailure(arg); } catch(Exception ex) { }
            } } );

        DistributorMedia distributorMedia = new DistributorMedia();
        LocalMediaStream localStream = distributorMedia.getMedia(getMediaArgs);
        return localStream;
    }

    public LocalMediaStream getSendMediaStream() throws Exception
    {
        final Distributor distributor = this;

        // Both providers are created even when a flag is off, but only the enabled kinds are
        // registered with the shared render providers.
        OutgoingAudioCaptureProvider outgoingAudioCaptureProvider = new OutgoingAudioCaptureProvider();
        OutgoingVideoCaptureProvider outgoingVideoCaptureProvider = new OutgoingVideoCaptureProvider();
        if (getAudio()) {
            _receiveAudioRenderProvider.addOutgoingCaptureProvider(outgoingAudioCaptureProvider);
            outgoingAudioCaptureProvider.removeOnDisconnected(new ConsumerChain<AudioCaptureDisconnectedArgs>() { public void invoke(AudioCaptureDisconnectedArgs arg) { try { distributor.onSendAudioCaptureProviderDisconnected(arg); } catch(Exception ex) {} } } );
            // When this provider disconnects, the handler removes it from the shared audio render
            // provider.
            outgoingAudioCaptureProvider.addOnDisconnected(new ConsumerChain<AudioCaptureDisconnectedArgs>() { public void invoke(AudioCaptureDisconnectedArgs arg) { try { distributor.onSendAudioCaptureProviderDisconnected(arg); } catch(Exception ex) {} } } );
        }
        // Same registration and disconnect wiring as for audio, applied to the shared video render
        // provider.
        if (getVideo()) {
            _receiveVideoRenderProvider.addOutgoingCaptureProvider(outgoingVideoCaptureProvider);
            outgoingVideoCaptureProvider.removeOnDisconnected(new ConsumerChain<VideoCaptureDisconnectedArgs>() { public void invoke(VideoCaptureDisconnectedArgs arg) { try { distributor.onSendVideoCaptureProviderDisconnected(arg); } catch(Exception ex) {} } } );
            outgoingVideoCaptureProvider.addOnDisconnected(new ConsumerChain<VideoCaptureDisconnectedArgs>() { public void invoke(VideoCaptureDisconnectedArgs arg) { try { distributor.onSendVideoCaptureProviderDisconnected(arg); } catch(Exception ex) {} } } );
        }

        // Uses the same flags as the receive stream, so a send stream asks for the same media
        // kinds.
        GetMediaArgs getMediaArgs = new GetMediaArgs(getAudio(), getVideo());
        getMediaArgs.setAudioCaptureProvider(outgoingAudioCaptureProvider);
        getMediaArgs.setVideoCaptureProvider(outgoingVideoCaptureProvider);
        getMediaArgs.setCreateAudioRenderProvider(new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs arg) {
                try { return distributor.createSendAudioRenderProvider(arg); } catch(Exception ex) { return null; }
            } } );
        getMediaArgs.setCreateVideoRenderProvider(new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
            public VideoRenderProvider invoke(CreateVideoRenderProviderArgs arg) {
                try { return distributor.createSendVideoRenderProvider(arg); } catch(Exception ex) { return null; }
            } } );
        getMediaArgs.setOnFailure(new ConsumerChain<GetMediaFailureArgs>() {
            public void invoke(GetMediaFailureArgs arg) {
                try { distributor.getSendMediaStreamFailure(arg); } catch(Exception ex) { }
            } } );

        DistributorMedia distributorMedia = new DistributorMedia();
        LocalMediaStream localStream = distributorMedia.getMedia(getMediaArgs);
        return localStream;
    }
    private void getSendMediaStreamFailure(GetMediaFailureArgs arg) {
        LogDispatcher.info("Could not get send media for distributor.");
    }
    /**
     * Send streams render nothing locally; their output goes only to the outgoing capture
     * providers.
     */
    private AudioRenderProvider createSendAudioRenderProvider(CreateAudioRenderProviderArgs arg) {
        return new NullAudioRenderProvider();
    }
    private VideoRenderProvider createSendVideoRenderProvider(CreateVideoRenderProviderArgs arg) {
        return new NullVideoRenderProvider();
    }
    private void onSendAudioCaptureProviderDisconnected(AudioCaptureDisconnectedArgs args) {
        // The cast holds because this handler is only attached to OutgoingAudioCaptureProvider
        // instances in getSendMediaStream.
        OutgoingAudioCaptureProvider captureProvider = (OutgoingAudioCaptureProvider)args.getCaptureProvider();
        _receiveAudioRenderProvider.removeOutgoingCaptureProvider(captureProvider);
    }
    private void onSendVideoCaptureProviderDisconnected(VideoCaptureDisconnectedArgs args) {
        OutgoingVideoCaptureProvider captureProvider = (OutgoingVideoCaptureProvider)args.getCaptureProvider();
        _receiveVideoRenderProvider.removeOutgoingCaptureProvider(captureProvider);
    }

    public Distributor(boolean audio, boolean video) throws Exception
    {
        __audio = audio;
        __video = video;
        // Must run after the flags are set, because createReceiveMediaStream reads getAudio and
        // getVideo; exceptions from it propagate out of the constructor.
        __receiveMediaStream = createReceiveMediaStream();
    }
}

/*
 * Holds the options for a local media request: the audio and video flags and capture format
 * inherited from BaseMediaArgs, the capture providers to use, factory chains that create render
 * providers, and callback chains for success, failure and completion. Every provider and chain
 * field stays null until its setter is called.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;

public class GetMediaArgs extends BaseMediaArgs {
    /**
     * Capture source for audio; null until set.
     */
    private AudioCaptureProvider _audioCaptureProvider;
    /**
     * Chain called to build an audio render provider from CreateAudioRenderProviderArgs.
     */
    private FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
    /**
     * Chain called to build a video render provider from CreateVideoRenderProviderArgs.
     */
    private FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
    /**
     * Runs after the request ends, in addition to the success or failure chain.
     */
    private ConsumerChain<GetMediaCompleteArgs> _onComplete;
    private ConsumerChain<GetMediaFailureArgs> _onFailure;
    private ConsumerChain<GetMediaSuccessArgs> _onSuccess;
    private VideoCaptureProvider _videoCaptureProvider;

    public AudioCaptureProvider getAudioCaptureProvider() {
        return _audioCaptureProvider;
    }

    public FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider() {
        return _createAudioRenderProvider;
    }

    public FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider() {
        return _createVideoRenderProvider;
    }

    /**
     * Calls this() first so the video defaults are in place before the audio and video flags are
     * set.
     */
    public GetMediaArgs(boolean audio, boolean video) {
        this();
        super.setAudio(audio);
        super.setVideo(video);
    }

    /**
     * Package-private defaults: 320 by 240 video at 15 frames per second, with Contain scaling for
     * both the video and its preview.
     */
    GetMediaArgs() {
        super.setVideoWidth(320);
        super.setVideoHeight(240);
        super.setVideoFrameRate(15);
        super.setDefaultVideoScale(LayoutScale.Contain);
        super.setDefaultVideoPreviewScale(LayoutScale.Contain);
    }

    public ConsumerChain<GetMediaCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public ConsumerChain<GetMediaFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public ConsumerChain<GetMediaSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    public VideoCaptureProvider getVideoCaptureProvider() {
        return _videoCaptureProvider;
    }

    public void setAudioCaptureProvider(AudioCaptureProvider value) {
        _audioCaptureProvider = value;
    }

    public void setCreateAudioRenderProvider(FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> value) {
        _createAudioRenderProvider = value;
    }

    public void setCreateVideoRenderProvider(FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> value) {
        _createVideoRenderProvider = value;
    }

    public void setOnComplete(ConsumerChain<GetMediaCompleteArgs> value) {
        _onComplete = value;
    }

    public void setOnFailure(ConsumerChain<GetMediaFailureArgs> value) {
        _onFailure = value;
    }

    public void setOnSuccess(ConsumerChain<GetMediaSuccessArgs> value) {
        _onSuccess = value;
    }

    public void setVideoCaptureProvider(VideoCaptureProvider value) {
        _videoCaptureProvider = value;
    }
}

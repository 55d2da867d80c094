/*
 * Fills in default capture and render providers on a GetMediaArgs, builds a LocalMediaStream from
 * them, and starts that stream through an initialize callback and then start callbacks. The args
 * object travels with the stream as a dynamic value under a fixed key, so each static callback
 * reads it back from the stream instead of capturing it. The caller's onSuccess or onFailure is
 * raised first, then onComplete, and after that the key is removed from the stream. The
 * device-name helpers return an empty array when no capture provider exists.
 */
package fm.icelink.webrtc;

import app.chat.ConsumerChain;
import app.chat.SafeCast;

/**
 * Provides simple access to default capture and 
 * render providers. Also provides a convenience
 * method for capturing media into a local stream.
 *
 */
public class UserMedia {

	/**
	 * Gets device names for the specified capture.
	 * 
	 * @param captureProvider Audio capture provider.
	 * @return The device names.
	 */
	public static String[] getAudioDeviceNames(AudioCaptureProvider captureProvider) {
		// A null provider, such as when the platform has no default, gives an empty array rather
		// than null, so callers can iterate without checking.
		if (captureProvider == null) {
			return new String[0];
		}
		else {
			return captureProvider.getDeviceNames();
		}
	}

	/**
	 * Gets device names for the default audio capture provider.
	 * 
	 * @return The device names.
	 */
	public static String[] getAudioDeviceNames() {
		// Delegates to the overload, so a platform without a default audio capture provider gives
		// zero names.
		return getAudioDeviceNames(DefaultProviders.getAudioCaptureProvider());
	}

	/**
	 * Captures media into a local stream.
	 * 
	 * @param getMediaArgs The arguments.
	 */
	public static void getMedia(GetMediaArgs getMediaArgs) throws Exception {
		// This check, the provider checks below, and any exception from initialize are the only
		// errors reported by throwing; start outcomes reach the caller through the callbacks on
		// getMediaArgs.
		if (getMediaArgs == null) {
			throw new Exception("getMediaArgs cannot be null.");
		}

		// setup default providers

		if (getMediaArgs.getAudio()) {
			// The default is looked up only when audio is requested and is written back onto the
			// caller's args. The second check catches platforms where DefaultProviders also
			// returns null.
			if (getMediaArgs.getAudioCaptureProvider() == null) {
				getMediaArgs.setAudioCaptureProvider(DefaultProviders.getAudioCaptureProvider());
			}
			if (getMediaArgs.getAudioCaptureProvider() == null) {
				throw new Exception("AudioCaptureProvider must be set to capture audio media (no default exists for this platform).");
			}
		}
		// Render provider factories are defaulted even when the media kind is not requested, and
		// no null check follows, so they may still be null afterwards.
		if (getMediaArgs.getCreateAudioRenderProvider() == null) {
			getMediaArgs.setCreateAudioRenderProvider(DefaultProviders.getCreateAudioRenderProvider());
		}

		if (getMediaArgs.getVideo()) {
			if (getMediaArgs.getVideoCaptureProvider() == null) {
				// The capture default is built from the preview scale, while the render factory
				// default below is built from the non-preview scale.
				getMediaArgs.setVideoCaptureProvider(DefaultProviders.getVideoCaptureProvider(getMediaArgs.getDefaultVideoPreviewScale()));
			}
			if (getMediaArgs.getVideoCaptureProvider() == null) {
				throw new Exception("VideoCaptureProvider must be set to capture video media (no default exists for this platform).");
			}
		}
		if (getMediaArgs.getCreateVideoRenderProvider() == null) {
			getMediaArgs.setCreateVideoRenderProvider(DefaultProviders.getCreateVideoRenderProvider(getMediaArgs.getDefaultVideoScale()));
		}

		// create local stream

		LocalMediaStream localStream = new LocalMediaStream();
		// Capture providers are still null here for a media kind that was not requested.
		localStream.setAudioCaptureProvider(getMediaArgs.getAudioCaptureProvider());
		localStream.setVideoCaptureProvider(getMediaArgs.getVideoCaptureProvider());
		localStream.setCreateAudioRenderProvider(getMediaArgs.getCreateAudioRenderProvider());
		localStream.setCreateVideoRenderProvider(getMediaArgs.getCreateVideoRenderProvider());
		localStream.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
		localStream.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
		// The static callbacks recover the args through this key. Without it,
		// onLocalStreamInitialize would read null and fail when building its start args.
		localStream.setDynamicValue(_getMediaArgsKey, getMediaArgs);

		localStream.initialize(
			new ConsumerChain<LocalMediaStream>() {
				@Override
				public void invoke(LocalMediaStream stream) {
					// Exceptions from onLocalStreamInitialize, including those from starting the
					// stream, are caught here and reported through onFailure and onComplete if the
					// outcome has not already been reported.
					try {
						onLocalStreamInitialize(stream);
					}
					catch (Exception ex) {
						// castOrNull returns null once a start callback has reported and removed
						// the key. In that case nothing is raised again.
						GetMediaArgs storedArgs = SafeCast.castOrNull(stream.getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
						if (storedArgs != null) {
							raiseGetMediaFailure(storedArgs, ex);
							raiseGetMediaComplete(storedArgs);
							// Removing the key after onComplete means no later path can report
							// this request a second time.
							stream.unsetDynamicValue(_getMediaArgsKey);
						}
					}
				}
			}
		);
	}

	/**
	 * Gets device names for the specified capture.
	 * 
	 * @param captureProvider Video capture provider.
	 * @return The device names.
	 */
	public static String[] getVideoDeviceNames(VideoCaptureProvider captureProvider) {
		if (captureProvider == null) {
			return new String[0];
		}
		else {
			return captureProvider.getDeviceNames();
		}
	}

	/**
	 * Gets device names for the default video capture provider.
	 * 
	 * @return The device names.
	 */
	public static String[] getVideoDeviceNames() {
		return getVideoDeviceNames(DefaultProviders.getVideoCaptureProvider(LayoutScale.Contain));
	}

	/**
	 * Key for the GetMediaArgs on the stream. getMedia sets it, and it is removed as soon as an
	 * outcome has been reported.
	 */
	private static String _getMediaArgsKey = "fm.icelink.webrtc.usermedia.getmediaargs";

	private static void localStreamStartFailure(LocalStartFailureArgs localStartFailureArgs) {

		GetMediaArgs getMediaArgs = SafeCast.castOrNull(localStartFailureArgs.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);

		// Failure is raised before complete, and the key is removed only after both have run.
		raiseGetMediaFailure(getMediaArgs, localStartFailureArgs.getException());
		raiseGetMediaComplete(getMediaArgs);

		localStartFailureArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
	}

	private static void localStreamStartSuccess(LocalStartSuccessArgs localStartSuccessArgs) {

		GetMediaArgs getMediaArgs = SafeCast.castOrNull(localStartSuccessArgs.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);

		// The stream passed to onSuccess is the one from the start callback, so its providers
		// supply the labels and preview control.
		raiseGetMediaSuccess(getMediaArgs, localStartSuccessArgs.getLocalStream());
		raiseGetMediaComplete(getMediaArgs);

		localStartSuccessArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
	}

	/**
	 * Copies the request settings into LocalStartArgs and routes the start outcome to the two
	 * static reporters. Any exception from start propagates to the initialize callback in
	 * getMedia, which reports it as a failure.
	 */
	private static void onLocalStreamInitialize(LocalMediaStream localStream) throws Exception {

		GetMediaArgs getMediaArgs = SafeCast.castOrNull(localStream.getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);

		LocalStartArgs localStartArgs = new LocalStartArgs();
		localStartArgs.setAudio(getMediaArgs.getAudio());
		localStartArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
		localStartArgs.setVideo(getMediaArgs.getVideo());
		localStartArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
		localStartArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
		localStartArgs.setVideoHeight(getMediaArgs.getVideoHeight());
		localStartArgs.setVideoWidth(getMediaArgs.getVideoWidth());
		localStartArgs.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
		localStartArgs.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
		localStartArgs.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());
		
		localStartArgs.setOnSuccess(
			// onSuccess
			new ConsumerChain<LocalStartSuccessArgs>() {
				@Override
				public void invoke(LocalStartSuccessArgs localStartSuccessArgs) {
					// Exceptions from reporting, including those thrown by the caller's own
					// onSuccess or onComplete, are discarded here and never reach the stream.
					try {
						localStreamStartSuccess(localStartSuccessArgs);
					}
					catch (Exception ex) {
					}
				}
			}
		);

		localStartArgs.setOnFailure(
			// onFailure
			new ConsumerChain<LocalStartFailureArgs>() {
				@Override
				public void invoke(LocalStartFailureArgs localStartFailureArgs) {
					// As with success, an exception raised while reporting a failure is swallowed.
					// When that happens the key may stay on the stream.
					try {
						localStreamStartFailure(localStartFailureArgs);
					}
					catch (Exception ex) {
					}
				}
			}
		);

		localStream.start(localStartArgs);
	}

	private static void raiseGetMediaComplete(GetMediaArgs getMediaArgs) {
		// onComplete is optional. When set, it receives the request fields and dynamic properties
		// but no stream or exception.
		if (getMediaArgs.getOnComplete() != null) {
			GetMediaCompleteArgs getMediaCompleteArgs = new GetMediaCompleteArgs();
			getMediaCompleteArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
			getMediaCompleteArgs.setAudio(getMediaArgs.getAudio());
			getMediaCompleteArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
			getMediaCompleteArgs.setVideo(getMediaArgs.getVideo());
			getMediaCompleteArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
			getMediaCompleteArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
			getMediaCompleteArgs.setVideoHeight(getMediaArgs.getVideoHeight());
			getMediaCompleteArgs.setVideoWidth(getMediaArgs.getVideoWidth());
			getMediaArgs.getOnComplete().invoke(getMediaCompleteArgs);
		}
	}

	private static void raiseGetMediaFailure(GetMediaArgs getMediaArgs, Exception exception) {
		// onFailure receives the same request fields as onComplete, plus the exception that
		// stopped capture.
		if (getMediaArgs.getOnFailure() != null) {
			GetMediaFailureArgs getMediaFailureArgs = new GetMediaFailureArgs();
			getMediaFailureArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
			getMediaFailureArgs.setAudio(getMediaArgs.getAudio());
			getMediaFailureArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
			getMediaFailureArgs.setVideo(getMediaArgs.getVideo());
			getMediaFailureArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
			getMediaFailureArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
			getMediaFailureArgs.setVideoHeight(getMediaArgs.getVideoHeight());
			getMediaFailureArgs.setVideoWidth(getMediaArgs.getVideoWidth());
			getMediaFailureArgs.setException(exception);
			getMediaArgs.getOnFailure().invoke(getMediaFailureArgs);
		}
	}

	private static void raiseGetMediaSuccess(GetMediaArgs getMediaArgs, LocalMediaStream localStream) {
		if (getMediaArgs.getOnSuccess() != null) {

			// For a media kind that was not requested the provider is null, so the preview control
			// and labels become null instead of throwing.
			AudioCaptureProvider audioCaptureProvider = localStream.getAudioCaptureProvider();
			VideoCaptureProvider videoCaptureProvider = localStream.getVideoCaptureProvider();

			GetMediaSuccessArgs getMediaSuccessArgs = new GetMediaSuccessArgs();
			getMediaSuccessArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
			getMediaSuccessArgs.setAudio(getMediaArgs.getAudio());
			getMediaSuccessArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
			getMediaSuccessArgs.setVideo(getMediaArgs.getVideo());
			getMediaSuccessArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
			getMediaSuccessArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
			getMediaSuccessArgs.setVideoHeight(getMediaArgs.getVideoHeight());
			getMediaSuccessArgs.setVideoWidth(getMediaArgs.getVideoWidth());
			getMediaSuccessArgs.setLocalStream(localStream);
			getMediaSuccessArgs.setLocalVideoControl(videoCaptureProvider == null ? null : videoCaptureProvider.getPreviewControl());
			getMediaSuccessArgs.setAudioDeviceLabel(audioCaptureProvider == null ? null : audioCaptureProvider.getLabel());
			getMediaSuccessArgs.setVideoDeviceLabel(videoCaptureProvider == null ? null : videoCaptureProvider.getLabel());
			getMediaArgs.getOnSuccess().invoke(getMediaSuccessArgs);
		}
	}

}

package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.MathUtil;
import app.chat.MergeUtils;
import app.chat.NullableInt;
import app.chat.Strings;

/**
 * Represents a stream and frame producer.
 */
public abstract class VideoCaptureProvider extends CaptureProvider {

	/**
	 * Gets the most closely matched frame rate.
	 * 
	 * @param desiredFrameRate The desired frame rate.
	 * @param frameRates The candidate frame rates.
	 * 
	 * @returns The index of the most closely matched frame rate.
	 */
	public static int getClosestFrameRate(int desiredFrameRate, int[] frameRates) {

		// Sanity check.
		if (frameRates == null) {

			// A null list yields -1, meaning there is no index to use; callers must check for it
			// before indexing.
			return -1;
		}
		else if (ArrayHelper.length(frameRates) == 0) {

			return -1;
		}
		else if (desiredFrameRate <= 0) {

			// With no usable desired rate, the first candidate is taken without looking at the
			// others.
			return 0;
		}
		
		// Determine the closest frame rate.
		int bestFrameRateIndex = 0;
		// -1 marks that no candidate has been scored yet, so the first usable one is always taken. Later
		// ones replace it only when strictly closer, so ties keep the earlier index.
		int bestFrameRateDistance = -1;

		for (int frameRateIndex = 0; frameRateIndex < ArrayHelper.length(frameRates); frameRateIndex++) {

			int frameRate = frameRates[frameRateIndex];
			// For a desired rate of 30 and candidates {15, 25, 60}, the distances are 15, 5 and
			// 30, so index 1 is returned.
			int frameRateDistance = VideoCaptureProvider.getFrameRateDistance(desiredFrameRate, frameRate);

			if (frameRateDistance != -1 && (bestFrameRateDistance == -1 || frameRateDistance < bestFrameRateDistance)) {
				
				bestFrameRateIndex = frameRateIndex;
				bestFrameRateDistance = frameRateDistance;
			}
		}

		return bestFrameRateIndex;
	}

	/**
	 * Gets the most closely matched size.
	 * @param desiredWidth The desired width.
	 * @param desiredHeight The desired height.
	 * @param widths The candidate widths.
	 * @param heights The candidate heights.
	 * 
	 * @returns The index of the most closely matched size.
	 */
	public static int getClosestSize(int desiredWidth, int desiredHeight,
			int[] widths, int[] heights) {

		// Sanity check.
		if (widths == null || heights == null) {

			// -1 is returned for null or empty lists. Widths and heights are parallel arrays, one
			// entry per size.
			return -1;
		}
		else if (ArrayHelper.length(widths) == 0 || ArrayHelper.length(heights) == 0) {

			return -1;
		}
		else if (ArrayHelper.length(widths) != ArrayHelper.length(heights)) {

			// Lists of different lengths can't be paired, so the first entry is returned without
			// comparison.
			return 0;
		}
		else if (desiredWidth <= 0 && desiredHeight <= 0) {

			// The search is skipped only when both desired dimensions are unset. If just one is
			// set, the other still counts toward the distance.
			return 0;
		}

		// Determine the closest size.
		int bestSizeIndex = 0;
		int bestSizeDistance = -1;
		
		for (int sizeIndex = 0; sizeIndex < ArrayHelper.length(widths); sizeIndex++) {
			
			int width = widths[sizeIndex];
			int height = heights[sizeIndex];
			// Desired 640x480 against {640x360, 800x600} gives distances of 120 and 280, so index
			// 0 wins.
			int sizeDistance = VideoCaptureProvider.getSizeDistance(desiredWidth, desiredHeight, width, height);

			if (bestSizeDistance == -1 || sizeDistance < bestSizeDistance) {
				
				bestSizeIndex = sizeIndex;
				bestSizeDistance = sizeDistance;
			}
		}
		
		return bestSizeIndex;
	}

	public static int getFrameRateDistance(int desiredFrameRate, int frameRate) {

		// Sanity check.
		if (frameRate > 0) {

			// The distance is the absolute difference; a non-positive candidate rate gets -1
			// instead.
			return MathUtil.abs(frameRate - desiredFrameRate);
		}

		return -1;
	}

	/**
	 * The desired clock rate.
	 */
	private int __desiredClockRate;

	/**
	 * The desired device number.
	 */
	private NullableInt __desiredDeviceNumber = new NullableInt();

	/**
	 * Gets the desired frame rate.
	 */
	private int __desiredFrameRate;

	/**
	 * Gets the desired frame height.
	 */
	private int __desiredHeight;

	/**
	 * Gets the desired frame width.
	 */
	private int __desiredWidth;

	/**
	 * Gets the device number.
	 */
	private int __deviceNumber;

	/**
	 * Gets the muted flag.
	 */
	private boolean __muted;
	/**
	 * Guards the check-and-set of __muted in mute() and unmute().
	 */
	private Object __mutedLock = new Object();

	/**
	 * Gets the preview muted flag.
	 */
	private boolean __previewMuted;
	private Object __previewMutedLock = new Object();

	/**
	 * The initialized flag.
	 */
	private boolean __initialized = false;

	/**
	 * Gets the running flag.
	 */
	private boolean __running = false;

	/**
	 * The destroyed flag.
	 */
	private boolean __destroyed = false;

	/**
	 * Each lifecycle flag has its own lock, so the initialize, start/stop and destroy checks don't
	 * block one another.
	 */
	private Object __initializedLock = new Object();
	private Object __runningLock = new Object();
	private Object __destroyedLock = new Object();

	/**
	 * Gets the closest size distance.
	 * @param desiredWidth The desired width.
	 * @param desiredHeight The desired height.
	 * @param width The width to test.
	 * @param height The height to test.
	 * @returns The size distance.
	 */
	public static int getSizeDistance(int desiredWidth, int desiredHeight, int width, int height) {

		// Check for invalid height and widths.
		if (width > 0 && height > 0) {

			// This is the sum of the absolute width and height differences. A non-positive
			// candidate dimension is left out, so only the other one is compared.
			return MathUtil.abs(width - desiredWidth) + MathUtil
					.abs(height - desiredHeight);
		}
		else if (width <= 0) {

			return MathUtil.abs(height - desiredHeight);
		}
		else if (height <= 0) {

			return MathUtil.abs(width - desiredWidth);
		}

		return -1;
	}

	/**
	 * Fired when the capture stream has reconnected to a new device.
	 */
	public ConsumerChain<VideoDeviceNumberChangedArgs> addOnDeviceNumberChanged(ConsumerChain<VideoDeviceNumberChangedArgs> handler) {

		// The same handler is returned so the caller can later pass it to the matching remove
		// method.
		_onDeviceNumberChanged = MergeUtils.merge(_onDeviceNumberChanged,
				handler);
		return handler;
	}

	private ConsumerChain<VideoDeviceNumberChangedArgs> _onDeviceNumberChanged;

	/**
	 * Fired when a registered capture stream has disconnected (or has been
	 * disconnected).
	 */
	public ConsumerChain<VideoCaptureDisconnectedArgs> addOnDisconnected(ConsumerChain<VideoCaptureDisconnectedArgs> handler) {

		_onDisconnected = MergeUtils.merge(_onDisconnected, handler);
		return handler;
	}

	private ConsumerChain<VideoCaptureDisconnectedArgs> _onDisconnected;

	/**
	 * Fired when a frame has been produced.
	 */
	public ConsumerChain<VideoFrameCapturedArgs> addOnFrame(ConsumerChain<VideoFrameCapturedArgs> handler) {

		_onFrame = MergeUtils.merge(_onFrame, handler);
		return handler;
	}

	private ConsumerChain<VideoFrameCapturedArgs> _onFrame;

	/**
	 * Fired when stream has been muted.
	 */
	public ConsumerChain<VideoCaptureMutedArgs> addOnMuted(ConsumerChain<VideoCaptureMutedArgs> handler) {

		_onMuted = MergeUtils.merge(_onMuted, handler);
		return handler;
	}

	private ConsumerChain<VideoCaptureMutedArgs> _onMuted;

	/**
	 * Fired when the stream preview has been muted.
	 */
	public ConsumerChain<VideoCapturePreviewMutedArgs> addOnPreviewMuted(ConsumerChain<VideoCapturePreviewMutedArgs> handler) {

		_onPreviewMuted = MergeUtils.merge(_onPreviewMuted, handler);
		return handler;
	}

	private ConsumerChain<VideoCapturePreviewMutedArgs> _onPreviewMuted;

	/**
	 * Fired when the stream preview has been unmuted.
	 */
	public ConsumerChain<VideoCapturePreviewUnmutedArgs> addOnPreviewUnmuted(ConsumerChain<VideoCapturePreviewUnmutedArgs> handler) {

		_onPreviewUnmuted = MergeUtils.merge(_onPreviewUnmuted, handler);
		return handler;
	}

	private ConsumerChain<VideoCapturePreviewUnmutedArgs> _onPreviewUnmuted;

	/**
	 * Fired when stream has been unmuted.
	 */
	public ConsumerChain<VideoCaptureUnmutedArgs> addOnUnmuted(ConsumerChain<VideoCaptureUnmutedArgs> handler) {

		_onUnmuted = MergeUtils.merge(_onUnmuted, handler);
		return handler;
	}

	private ConsumerChain<VideoCaptureUnmutedArgs> _onUnmuted;

	boolean destroyInternal() {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// destroy() runs inside the lock, so a second caller waits until it has finished and then
		// returns false. It never runs twice.
		synchronized (__destroyedLock) {

			if (__destroyed) {

				return false;
			}

			__destroyed = true;
			__this.destroy();
		}

		// Notify that capture has disconnected.
		ConsumerChain<VideoCaptureDisconnectedArgs> onDisconnected = __this._onDisconnected;

		// The handler field is read once into a local, so a removal on another thread between the
		// check and the call can't null it out. The event fires outside the lock, and only for the
		// call that actually destroyed the provider.
		if (onDisconnected != null) {

			VideoCaptureDisconnectedArgs disconnectedArgs = new VideoCaptureDisconnectedArgs();
			disconnectedArgs.setCaptureProvider(__this);
			onDisconnected.invoke(disconnectedArgs);
		}

		return true;
	}

	/**
	 * Destroys the capture provider.
	 */
	public abstract void destroy();

	/**
	 * Gets the device names.
	 */
	public abstract String[] getDeviceNames();

	/**
	 * Gets the front device number.
	 */
	public abstract int getFrontDeviceNumber();

	/**
	 * Gets the label.
	 */
	public abstract String getLabel();

	/**
	 * Gets the rear device number.
	 */
	public abstract int getRearDeviceNumber();

	/**
	 * Gets the desired clock rate.
	 * @return The desired clock rate.
	 */
	public int getDesiredClockRate() {

		return __desiredClockRate;
	}

	/**
	 * Gets the desired device number.
	 * @return The desired device number.
	 */
	public NullableInt getDesiredDeviceNumber() {

		return __desiredDeviceNumber;
	}

	/**
	 * Gets the desired frame rate.
	 * @return The desired frame rate.
	 */
	public int getDesiredFrameRate() {

		return __desiredFrameRate;
	}

	/**
	 * Gets the desired height.
	 * @return The desired height.
	 */
	public int getDesiredHeight() {

		return __desiredHeight;
	}

	/**
	 * Gets the desired width.
	 * @return The desired width.
	 */
	public int getDesiredWidth() {

		return __desiredWidth;
	}

	/**
	 * Gets the device number.
	 */
	public int getDeviceNumber() {

		return __deviceNumber;
	}

	/**
	 * Gets the destroyed flag.
	 * @return The destroyed flag.
	 */
	public boolean getIsDestroyed() {

		synchronized (__destroyedLock) {

			return __destroyed;
		}
	}

	/**
	 * Gets the initialized flag.
	 * @return The initialized flag.
	 */
	public boolean getIsInitialized() {

		synchronized (__initializedLock) {

			return __initialized;
		}
	}

	/**
	 * Gets the muted flag.
	 */
	public boolean getIsMuted() {

		return __muted;
	}

	/**
	 * Gets the preview muted flag.
	 */
	public boolean getIsPreviewMuted() {

		return __previewMuted;
	}

	/**
	 * Gets the running flag.
	 * @return The running flag.
	 */
	public boolean getIsRunning() {

		synchronized (__runningLock) {

			return __running;
		}
	}

	boolean initializeInternal(VideoCaptureInitializeArgs args) {

		synchronized (__initializedLock) {

			if (!__initialized) {

				__initialized = true;
				// Desired values are stored before initialize() runs so the subclass can read them
				// through the getters. Only the first call does this; later calls leave them
				// untouched and return false.
				__desiredDeviceNumber = args.getDeviceNumber();
				__desiredHeight = args.getHeight();
				__desiredWidth = args.getWidth();
				__desiredFrameRate = args.getFrameRate();
				__desiredClockRate = args.getClockRate();

				// initialize() runs while __initializedLock is held, so getIsInitialized callers
				// on other threads wait for it to finish.
				initialize(args);

				return true;
			}
		}

		return false;
	}

	/**
	 * Initializes the capture provider.
	 */
	public abstract void initialize(VideoCaptureInitializeArgs args);

	/**
	 * Mutes the stream.
	 * @returns True if the stream was muted; false, otherwise.
	 */
	public boolean mute() {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// The flag changes under the lock, but handlers run after it is released so they don't
		// hold up other mute or unmute callers. The event fires only on an actual change; a repeat
		// call returns false.
		synchronized (__mutedLock) {

			if (__muted) {

				return false;
			}

			__muted = true;
		}

		// Notify that muted.
		ConsumerChain<VideoCaptureMutedArgs> onMuted = __this._onMuted;

		if (onMuted != null) {

			VideoCaptureMutedArgs mutedArgs = new VideoCaptureMutedArgs();
			mutedArgs.setCaptureProvider(__this);
			onMuted.invoke(mutedArgs);
		}

		return true;
	}

	/**
	 * Mutes the stream preview.
	 * @returns True if the stream preview was muted; false, otherwise.
	 */
	public boolean mutePreview() {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// Same pattern as mute(): the flag changes only on a real transition, and the event is
		// raised outside the lock.
		synchronized (__previewMutedLock) {

			if (__previewMuted) {

				return false;
			}

			__previewMuted = true;
		}

		// Notify that muted.
		ConsumerChain<VideoCapturePreviewMutedArgs> onPreviewMuted = __this._onPreviewMuted;

		if (onPreviewMuted != null) {

			VideoCapturePreviewMutedArgs previewMutedArgs = new VideoCapturePreviewMutedArgs();
			previewMutedArgs.setCaptureProvider(__this);
			onPreviewMuted.invoke(previewMutedArgs);
		}

		return true;
	}

	/**
	 * Raises the capture frame event.
	 * @param frame The captured buffer.
	 */
	public void raiseFrame(VideoBuffer frame) {

		// No peer IDs are attached to frames raised through this overload.
		raiseFrame(frame, null);
	}

	/**
	 * Raises the capture frame event.
	 * @param frame The captured buffer.
	 * @param peerIds The peer IDs.
	 */
	protected void raiseFrame(VideoBuffer frame, String[] peerIds) {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// Notify that frame was received.
		ConsumerChain<VideoFrameCapturedArgs> onFrame = __this._onFrame;

		if (onFrame != null) {

			VideoFrameCapturedArgs frameArgs = new VideoFrameCapturedArgs();
			frameArgs.setCaptureProvider(__this);
			frameArgs.setBuffer(frame);
			frameArgs.setPeerIds(peerIds);
			onFrame.invoke(frameArgs);
		}
	}

	/**
	 * Removes a handler for the event fired when the capture stream has
	 * reconnected to a new device.
	 */
	public void removeOnDeviceNumberChanged(ConsumerChain<VideoDeviceNumberChangedArgs> handler) {

		_onDeviceNumberChanged = MergeUtils.split(_onDeviceNumberChanged,
				handler);
	}

	/**
	 * Removes a handler for the event fired when a registered capture stream
	 * has disconnected (or has been disconnected).
	 */
	public void removeOnDisconnected(ConsumerChain<VideoCaptureDisconnectedArgs> handler) {

		_onDisconnected = MergeUtils.split(_onDisconnected, handler);
	}

	/**
	 * Removes a handler for the event fired when a frame has been produced.
	 */
	public void removeOnFrame(ConsumerChain<VideoFrameCapturedArgs> handler) {

		_onFrame = MergeUtils.split(_onFrame, handler);
	}

	/**
	 * Removes a handler for the event fired when stream has been muted.
	 */
	public void removeOnMuted(ConsumerChain<VideoCaptureMutedArgs> handler) {

		_onMuted = MergeUtils.split(_onMuted, handler);
	}

	/**
	 * Removes a handler for the event fired when the stream preview has been
	 * muted.
	 */
	public void removeOnPreviewMuted(ConsumerChain<VideoCapturePreviewMutedArgs> handler) {

		_onPreviewMuted = MergeUtils.split(_onPreviewMuted, handler);
	}

	/**
	 * Removes a handler for the event fired when the stream preview has been
	 * unmuted.
	 */
	public void removeOnPreviewUnmuted(ConsumerChain<VideoCapturePreviewUnmutedArgs> handler) {

		_onPreviewUnmuted = MergeUtils.split(_onPreviewUnmuted, handler);
	}

	/**
	 * Removes a handler for the event fired when stream has been unmuted.
	 */
	public void removeOnUnmuted(ConsumerChain<VideoCaptureUnmutedArgs> handler) {

		_onUnmuted = MergeUtils.split(_onUnmuted, handler);
	}

	public void setDeviceNumber(int value) {

		// Prepare parameters.
		VideoCaptureProvider __this = this;
		// The previous number is captured before it is overwritten so the event can report both.
		int lastDeviceNumber = __this.__deviceNumber;

		// Set device number.
		__this.__deviceNumber = value;

		// Raise event.
		ConsumerChain<VideoDeviceNumberChangedArgs> onDeviceNumberChanged = __this._onDeviceNumberChanged;

		// The event fires on every call, even when the value is unchanged.
		if (onDeviceNumberChanged != null) {

			VideoDeviceNumberChangedArgs deviceNumberChangedArgs = new VideoDeviceNumberChangedArgs();
			deviceNumberChangedArgs.setCaptureProvider(__this);
			deviceNumberChangedArgs.setLastDeviceNumber(lastDeviceNumber);
			deviceNumberChangedArgs.setDeviceNumber(value);
			onDeviceNumberChanged.invoke(deviceNumberChangedArgs);
		}
	}

	boolean startInternal() {

		synchronized (__runningLock) {

			if (!__running) {

				// Only a call made while stopped reaches start(), and its result is returned as
				// is.
				__running = true;

				// Start producing frames.
				__running = start();
				return __running;
			}
		}

		return false;
	}

	/**
	 * Starts the capture stream.
	 */
	public abstract boolean start();

	boolean stopInternal() {

		synchronized (__runningLock) {

			if (__running) {

				// Returns true only when the provider was running and stop() was called.
				__running = false;

				// Stop producing frames.
				stop();

				return true;
			}
		}

		return false;
	}

	/**
	 * Stops the capture stream.
	 */
	public abstract void stop();

	/**
	 * Switches to the device with the specified number.
	 */
	public boolean switchToDeviceNumber(int deviceNumber) {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// Check if requesting same device number.
		if (deviceNumber != __this.__deviceNumber) {

			// The check is against the current device number, not the desired one. Switching to
			// the device already in use returns true without restarting.
			try {

				// Attempt to switch device.
				__this.stopInternal();

				// The new desired number is set between stop and start so the restart sees it. The
				// current device number is left to setDeviceNumber.
				__this.__desiredDeviceNumber = new NullableInt(deviceNumber);

				return __this.startInternal();
			}
			catch (Exception __ex__) {

				// Log that the switch failed.
				LogDispatcher.error(
						Strings.format("Could not switch video capture to device {0}.",
								IntegerStrings.integerToString(deviceNumber)), __ex__);

				// Any exception from stopping or starting is logged and reported as false.
				return false;
			}
		}

		// Return successfully.
		return true;
	}

	/**
	 * Unmutes the stream.
	 * @returns True if the stream was unmuted; false, otherwise.
	 */
	public boolean unmute() {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		// Mirror of mute(): the event fires only when the flag actually goes from true to false.
		synchronized (__mutedLock) {

			if (!__muted) {

				return false;
			}

			__muted = false;
		}

		// Notify that unmuted.
		ConsumerChain<VideoCaptureUnmutedArgs> onUnmuted = __this._onUnmuted;

		if (onUnmuted != null) {

			VideoCaptureUnmutedArgs unmutedArgs = new VideoCaptureUnmutedArgs();
			unmutedArgs.setCaptureProvider(__this);
			onUnmuted.invoke(unmutedArgs);
		}

		return true;
	}

	/**
	 * Unmutes the stream preview.
	 * @returns True if the stream preview was unmuted; false, otherwise.
	 */
	public boolean unmutePreview() {

		// Prepare parameters.
		VideoCaptureProvider __this = this;

		synchronized (__previewMutedLock) {

			if (!__previewMuted) {

				return false;
			}

			__previewMuted = false;
		}

		// Notify that unmuted.
		ConsumerChain<VideoCapturePreviewUnmutedArgs> onPreviewUnmuted = __this._onPreviewUnmuted;

		if (onPreviewUnmuted != null) {

			VideoCapturePreviewUnmutedArgs previewUnmutedArgs = new VideoCapturePreviewUnmutedArgs();
			previewUnmutedArgs.setCaptureProvider(__this);
			onPreviewUnmuted.invoke(previewUnmutedArgs);
		}

		return true;
	}

	/**
	 * Gets the preview control for the current platform.
	 */
	public abstract Object getPreviewControl();
}

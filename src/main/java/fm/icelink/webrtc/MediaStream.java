package fm.icelink.webrtc;

import java.util.ArrayList;

import app.chat.ArrayHelper;
import app.chat.BiCallback;
import app.chat.ConsumerChain;
import app.chat.DynamicObject;
import app.chat.Guid;
import app.chat.ListHelper;
import app.chat.MergeUtils;

/**
 * Represents a stream of audio and video data.
 */
public class MediaStream extends DynamicObject
{
	/**
	 * Tracks are kept per kind and guarded by _tracksLock. Readers get array copies, so they can
	 * iterate without holding the lock.
	 */
	private ArrayList<MediaStreamTrack> __audioTracks = new ArrayList<MediaStreamTrack>();
	private ArrayList<MediaStreamTrack> __videoTracks = new ArrayList<MediaStreamTrack>();
	private Object _tracksLock = new Object();

	/**
	 * Set only by checkForEnd, under _tracksLock, and never cleared again, so the ended event
	 * fires at most once.
	 */
	private boolean _ended;

	/**
	 * Gets whether the stream has ended.
	 * @return Whether the stream has ended.
	 */
	public boolean getEnded()
	{
		return _ended;
	}

	private void setEnded(boolean ended)
	{
		_ended = ended;
	}

	private String _label;

	/**
	 * Gets the label of the stream.
	 * @return The label of the stream.
	 */
	public String getLabel()
	{
		return _label;
	}

	private void setLabel(String label)
	{
		_label = label;
	}

	private ConsumerChain<MediaStreamTrack> _onAddAudioTrack;

	/**
	 * Occurs when an audio track is added to the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStreamTrack> addOnAddAudioTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		// The same handler instance must be passed to the remove method to detach it.
		_onAddAudioTrack = MergeUtils.merge(_onAddAudioTrack, handler);
		return handler;
	}

	/**
	 * Occurs when an audio track is added to the stream.
	 * @param handler The event handler.
	 */
	public void removeOnAddAudioTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onAddAudioTrack = MergeUtils.split(_onAddAudioTrack, handler);
	}

	private ConsumerChain<MediaStreamTrack> _onAddVideoTrack;

	/**
	 * Occurs when a video track is added to the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStreamTrack> addOnAddVideoTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onAddVideoTrack = MergeUtils.merge(_onAddVideoTrack, handler);
		return handler;
	}

	/**
	 * Occurs when a video track is added to the stream.
	 * @param handler The event handler.
	 */
	public void removeOnAddVideoTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onAddVideoTrack = MergeUtils.split(_onAddVideoTrack, handler);
	}
	
	private BiCallback<MediaStream, AudioFrameCapturedArgs> _onAudioCaptured;

	/**
	 * Occurs when an audio frame is captured by the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public BiCallback<MediaStream, AudioFrameCapturedArgs> addOnAudioCaptured(BiCallback<MediaStream, AudioFrameCapturedArgs> handler)
	{
		_onAudioCaptured = MergeUtils.merge(_onAudioCaptured, handler);
		return handler;
	}

	/**
	 * Occurs when an audio frame is captured by the stream.
	 * @param handler The event handler.
	 */
	public void removeOnAudioCaptured(BiCallback<MediaStream, AudioFrameCapturedArgs> handler)
	{
		_onAudioCaptured = MergeUtils.split(_onAudioCaptured, handler);
	}

	private ConsumerChain<MediaStream> _onAudioMuted;

	/**
	 * Occurs when audio is muted.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStream> addOnAudioMuted(ConsumerChain<MediaStream> handler)
	{
		_onAudioMuted = MergeUtils.merge(_onAudioMuted, handler);
		return handler;
	}

	/**
	 * Occurs when audio is muted.
	 * @param handler The event handler.
	 */
	public void removeOnAudioMuted(ConsumerChain<MediaStream> handler)
	{
		_onAudioMuted = MergeUtils.split(_onAudioMuted, handler);
	}

	private ConsumerChain<MediaStream> _onAudioUnmuted;

	/**
	 * Occurs when audio is unmuted.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStream> addOnAudioUnmuted(ConsumerChain<MediaStream> handler)
	{
		_onAudioUnmuted = MergeUtils.merge(_onAudioUnmuted, handler);
		return handler;
	}

	/**
	 * Occurs when audio is unmuted.
	 * @param handler The event handler.
	 */
	public void removeOnAudioUnmuted(ConsumerChain<MediaStream> handler)
	{
		_onAudioUnmuted = MergeUtils.split(_onAudioUnmuted, handler);
	}

	private ConsumerChain<MediaStream> _onEnded;

	/**
	 * Occurs when the stream ends.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStream> addOnEnded(ConsumerChain<MediaStream> handler)
	{
		_onEnded = MergeUtils.merge(_onEnded, handler);
		return handler;
	}

	/**
	 * Occurs when the stream ends.
	 * @param handler The event handler.
	 */
	public void removeOnEnded(ConsumerChain<MediaStream> handler)
	{
		_onEnded = MergeUtils.split(_onEnded, handler);
	}

	private ConsumerChain<MediaStreamTrack> _onRemoveAudioTrack;

	/**
	 * Occurs when an audio track is removed from the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStreamTrack> addOnRemoveAudioTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onRemoveAudioTrack = MergeUtils.merge(_onRemoveAudioTrack, handler);
		return handler;
	}

	/**
	 * Occurs when an audio track is removed from the stream.
	 * @param handler The event handler.
	 */
	public void removeOnRemoveAudioTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onRemoveAudioTrack = MergeUtils.split(_onRemoveAudioTrack, handler);
	}

	private ConsumerChain<MediaStreamTrack> _onRemoveVideoTrack;

	/**
	 * Occurs when a video track is removed from the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStreamTrack> addOnRemoveVideoTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onRemoveVideoTrack = MergeUtils.merge(_onRemoveVideoTrack, handler);
		return handler;
	}

	/**
	 * Occurs when a video track is removed from the stream.
	 * @param handler The event handler.
	 */
	public void removeOnRemoveVideoTrack(ConsumerChain<MediaStreamTrack> handler)
	{
		_onRemoveVideoTrack = MergeUtils.split(_onRemoveVideoTrack, handler);
	}
	
	private BiCallback<MediaStream, VideoFrameCapturedArgs> _onVideoCaptured;

	/**
	 * Occurs when a video frame is captured by the stream.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public BiCallback<MediaStream, VideoFrameCapturedArgs> addOnVideoCaptured(BiCallback<MediaStream, VideoFrameCapturedArgs> handler)
	{
		_onVideoCaptured = MergeUtils.merge(_onVideoCaptured, handler);
		return handler;
	}

	/**
	 * Occurs when a video frame is captured by the stream.
	 * @param handler The event handler.
	 */
	public void removeOnVideoCaptured(BiCallback<MediaStream, VideoFrameCapturedArgs> handler)
	{
		_onVideoCaptured = MergeUtils.split(_onVideoCaptured, handler);
	}

	private ConsumerChain<MediaStream> _onVideoMuted;

	/**
	 * Occurs when video is muted.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStream> addOnVideoMuted(ConsumerChain<MediaStream> handler)
	{
		_onVideoMuted = MergeUtils.merge(_onVideoMuted, handler);
		return handler;
	}

	/**
	 * Occurs when video is muted.
	 * @param handler The event handler.
	 */
	public void removeOnVideoMuted(ConsumerChain<MediaStream> handler)
	{
		_onVideoMuted = MergeUtils.split(_onVideoMuted, handler);
	}

	private ConsumerChain<MediaStream> _onVideoUnmuted;

	/**
	 * Occurs when video is unmuted.
	 * @param handler The event handler.
	 * @return The event handler.
	 */
	public ConsumerChain<MediaStream> addOnVideoUnmuted(ConsumerChain<MediaStream> handler)
	{
		_onVideoUnmuted = MergeUtils.merge(_onVideoUnmuted, handler);
		return handler;
	}

	/**
	 * Occurs when video is unmuted.
	 * @param handler The event handler.
	 */
	public void removeOnVideoUnmuted(ConsumerChain<MediaStream> handler)
	{
		_onVideoUnmuted = MergeUtils.split(_onVideoUnmuted, handler);
	}

	/**
	 * These handler instances are added to and removed from every attached track. Removal passes
	 * the same instance, so keeping one per stream lets removeAudioTrack and removeVideoTrack
	 * detach exactly what was attached.
	 */
	private ConsumerChain<MediaStreamTrack> _onAudioEndedEvent;
	private ConsumerChain<MediaStreamTrack> _onVideoEndedEvent;
	private BiCallback<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
	private BiCallback<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;

	/**
	 * Creates a new instance of the MediaStream class.
	 */
	public MediaStream()
	{
		// Captured for the anonymous handlers below. Each handler swallows exceptions so a failure
		// in this stream never propagates back into the track raising the event.
		var s = this;
		// Each stream gets a fresh random label, so two streams never share one by default.
		setLabel(Guid.random().toString());
		_onAudioEndedEvent = new ConsumerChain<MediaStreamTrack>()
		{
			@Override
			public void invoke(MediaStreamTrack track)
			{
				try
				{
					s.onAudioEnded(track);
				}
				catch (Exception ex) { }
			}
		};
		_onVideoEndedEvent = new ConsumerChain<MediaStreamTrack>()
		{
			@Override
			public void invoke(MediaStreamTrack track)
			{
				try
				{
					s.onVideoEnded(track);
				}
				catch (Exception ex) { }
			}
		};
		_onAudioFrameCapturedEvent = new BiCallback<MediaStreamTrack, AudioFrameCapturedArgs>()
		{
			@Override
			public void invoke(MediaStreamTrack track, AudioFrameCapturedArgs e)
			{
				try
				{
					s.onAudioFrameCaptured(track, e);
				}
				catch (Exception ex) { }
			}
		};
		_onVideoFrameCapturedEvent = new BiCallback<MediaStreamTrack, VideoFrameCapturedArgs>()
		{
			@Override
			public void invoke(MediaStreamTrack track, VideoFrameCapturedArgs e)
			{
				try
				{
					s.onVideoFrameCaptured(track, e);
				}
				catch (Exception ex) { }
			}
		};
	}

	/**
	 * Gets the first audio track in the stream.
	 * @return The first audio track in the stream.
	 */
	public MediaStreamTrack getAudioTrack()
	{
		synchronized (_tracksLock)
		{
			// Returns the earliest added audio track still present, or null when there are none.
			if (ListHelper.size(__audioTracks) != 0)
			{
				return ListHelper.asList(__audioTracks).get(0);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Gets the audio tracks in the stream.
	 * @return The audio tracks in the stream.
	 */
	public MediaStreamTrack[] getAudioTracks()
	{
		synchronized (_tracksLock)
		{
			// Returns a copy taken under the lock. Tracks added or removed afterwards do not show
			// up in an array already returned.
			return __audioTracks.toArray(new MediaStreamTrack[0]);
		}
	}

	/**
	 * Muted only if every track's capture is muted. With no tracks the loop never runs and the
	 * result is true.
	 */
	private boolean getAudioCaptureIsMuted()
	{
		for (MediaStreamTrack track : getAudioTracks())
		{
			if (!track.getIsCaptureMuted())
			{
				return false;
			}
		}
		return true;
	}

	private boolean getAudioRenderIsMuted()
	{
		for (MediaStreamTrack track : getAudioTracks())
		{
			if (!track.getIsRenderMuted())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets whether audio is muted.
	 * @return Whether audio is muted.
	 */
	public boolean getAudioIsMuted()
	{
		// Local streams mute what they capture; any other stream mutes what it renders.
		return (this instanceof LocalMediaStream) ? getAudioCaptureIsMuted() : getAudioRenderIsMuted();
	}

	/**
	 * Toggles muting on audio.
	 * @return Whether the audio was muted or unmuted.
	 */
	public boolean toggleAudioMute()
	{
		// Returns whether the unmute or mute call succeeded, not the new muted state.
		return (getAudioIsMuted()) ? unmuteAudio() : muteAudio();
	}

	/**
	 * Mutes the audio tracks and returns a value indicating whether they were muted.
	 * @return A value indicating whether all audio tracks were muted.
	 */
	public boolean muteAudio()
	{
		// The muted event is raised only when every track reported success. With no tracks this
		// counts as success and the event still fires.
		boolean muted = (this instanceof LocalMediaStream) ? muteAudioCapture() : muteAudioRender();

		if (muted)
		{			
			// Read into a local so a concurrent remove cannot turn the field null between the
			// check and the call.
			ConsumerChain<MediaStream> handler = _onAudioMuted;
			if (handler != null)
			{
				handler.invoke(this);
			}
		}

		return muted;
	}

	/**
	 * Unmutes the audio tracks and returns a value indicating whether they were unmuted.
	 * @return A value indicating whether all audio tracks were unmuted.
	 */
	public boolean unmuteAudio()
	{
		boolean unmuted = (this instanceof LocalMediaStream) ? unmuteAudioCapture() : unmuteAudioRender();

		if (unmuted)
		{			
			ConsumerChain<MediaStream> handler = _onAudioUnmuted;
			if (handler != null)
			{
				handler.invoke(this);
			}
		}

		return unmuted;
	}

	private boolean muteAudioCapture()
	{
		// Once one track fails, the short-circuit skips the call on every later track. Those
		// tracks keep their state, and the result stays false.
		boolean result = true;
		for (MediaStreamTrack track : getAudioTracks())
		{
		 	if (!result || !track.muteCapture())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean unmuteAudioCapture()
	{
		boolean result = true;
		for (MediaStreamTrack track : getAudioTracks())
		{
		 	if (!result || !track.unmuteCapture())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean muteAudioRender()
	{
		boolean result = true;
		for (MediaStreamTrack track : getAudioTracks())
		{
		 	if (!result || !track.muteRender())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean unmuteAudioRender()
	{
		boolean result = true;
		for (MediaStreamTrack track : getAudioTracks())
		{
		 	if (!result || !track.unmuteRender())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	/**
	 * Gets the audio volume.
	 * @return The audio volume.
	 */
	public float getAudioVolume()
	{
		// Reports only the first track's volume; the loop returns on its first pass. With no
		// tracks the default of 1 is returned.
		if(this instanceof LocalMediaStream)
		{
			MediaStreamTrack[] localAudioTracks = getAudioTracks();
			for (int i = 0; i < ArrayHelper.length(localAudioTracks); i++) {
				return localAudioTracks[i].getCaptureVolume();
			}
		}
		else
		{
			MediaStreamTrack[] remoteAudioTracks = getAudioTracks();
			for (int i = 0; i < ArrayHelper.length(remoteAudioTracks); i++) {
				return remoteAudioTracks[i].getRenderVolume();
			}
		}
		return 1;
	}

	/**
	 * Sets the audio volume.
	 * @param value The audio volume.
	 */
	public void setAudioVolume(float value)
	{
		// Applies only to tracks present now. Tracks added later keep their own volume.
		if(this instanceof LocalMediaStream)
		{
			MediaStreamTrack[] localAudioTracks = getAudioTracks();
			for (MediaStreamTrack track : localAudioTracks)
		 	{
		 		track.setCaptureVolume(value);
		 	}
		}
		else
		{
			MediaStreamTrack[] remoteAudioTracks = getAudioTracks();
			for (MediaStreamTrack track : remoteAudioTracks)
		 	{
		 		track.setRenderVolume(value);
		 	}
		}
	}

	/**
	 * Muted only if every track's capture is muted; true when there are no video tracks.
	 */
	private boolean getVideoCaptureIsMuted()
	{
		for (MediaStreamTrack track : getVideoTracks())
		{
			if (!track.getIsCaptureMuted())
			{
				return false;
			}
		}
		return true;
	}

	private boolean getVideoRenderIsMuted()
	{
		for (MediaStreamTrack track : getVideoTracks())
		{
			if (!track.getIsRenderMuted())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets whether video is muted.
	 * @return Whether video is muted.
	 */
	public boolean getVideoIsMuted()
	{
		return (this instanceof LocalMediaStream) ? getVideoCaptureIsMuted() : getVideoRenderIsMuted();
	}

	/**
	 * Toggles muting on video.
	 * @return Whether the video was muted or unmuted.
	 */
	public boolean toggleVideoMute()
	{
		return (getVideoIsMuted()) ? unmuteVideo() : muteVideo();
	}

	/**
	 * Mutes the video tracks and returns a value indicating whether they were muted.
	 * @return A value indicating whether all video tracks were muted.
	 */
	public boolean muteVideo()
	{
		// The muted event is raised only when every video track reported success, including when
		// there are none.
		boolean muted = (this instanceof LocalMediaStream) ? muteVideoCapture() : muteVideoRender();

		if (muted)
		{
			ConsumerChain<MediaStream> handler = _onVideoMuted;
			if (handler != null)
			{
				handler.invoke(this);
			}
		}

		return muted;
	}

	/**
	 * Unmutes the video tracks and returns a value indicating whether they were unmuted.
	 * @return A value indicating whether all video tracks were unmuted.
	 */
	public boolean unmuteVideo()
	{
		boolean unmuted = (this instanceof LocalMediaStream) ? unmuteVideoCapture() : unmuteVideoRender();

		if (unmuted)
		{
			ConsumerChain<MediaStream> handler = _onVideoUnmuted;
			if (handler != null)
			{
				handler.invoke(this);
			}
		}

		return unmuted;
	}

	private boolean muteVideoCapture()
	{
		// Once one track fails, later tracks are skipped and keep their current state.
		boolean result = true;
		for (MediaStreamTrack track : getVideoTracks())
		{
		 	if (!result || !track.muteCapture())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean unmuteVideoCapture()
	{
		boolean result = true;
		for (MediaStreamTrack track : getVideoTracks())
		{
		 	if (!result || !track.unmuteCapture())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean muteVideoRender()
	{
		boolean result = true;
		for (MediaStreamTrack track : getVideoTracks())
		{
		 	if (!result || !track.muteRender())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	private boolean unmuteVideoRender()
	{
		boolean result = true;
		for (MediaStreamTrack track : getVideoTracks())
		{
		 	if (!result || !track.unmuteRender())
		 	{
		 		result = false;
		 	}
		}
		return result;
	}

	/**
	 * Gets the first video track in the stream.
	 * @return The first video track in the stream.
	 */
	public MediaStreamTrack getVideoTrack()
	{
		synchronized (_tracksLock)
		{
			// Returns the earliest added video track still present, or null when there are none.
			if (ListHelper.size(__videoTracks) != 0)
			{
				return ListHelper.asList(__videoTracks).get(0);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Gets the video tracks in the stream.
	 * @return The video tracks in the stream.
	 */
	public MediaStreamTrack[] getVideoTracks()
	{
		synchronized (_tracksLock)
		{
			return __videoTracks.toArray(new MediaStreamTrack[0]);
		}
	}

	/**
	 * Adds an audio track to the stream.
	 * @param track The audio track.
	 * @return A value indicating whether the audio track was added.
	 */
	public boolean addAudioTrack(MediaStreamTrack track)
	{
		// A null track throws here. A track of the wrong kind, including a null kind, is rejected
		// without touching the list.
		MediaStreamTrackKind kind = track.getKind();
		if (kind == null ? kind != MediaStreamTrackKind.Audio : !kind.equals(MediaStreamTrackKind.Audio))
		{
			return false;
		}
		else
		{
			synchronized (_tracksLock)
			{
				// Adding the same track twice returns false and raises no event.
				if (__audioTracks.contains(track))
				{
					return false;
				}
				__audioTracks.add(track);
				// Detaching first ensures the stream's handlers end up attached to the track
				// exactly once.
				track.removeOnEnded(_onAudioEndedEvent);
				track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
				track.addOnEnded(_onAudioEndedEvent);
				track.addOnAudioCaptured(_onAudioFrameCapturedEvent);
			}

			// Raised outside the lock so handler code never runs while _tracksLock is held.
			ConsumerChain<MediaStreamTrack> handler = _onAddAudioTrack;
			if (handler != null)
			{
				handler.invoke(track);
			}

			return true;
		}
	}

	/**
	 * Adds a video track to the stream.
	 * @param track The video track.
	 * @return A value indicating whether the video track was added.
	 */
	public boolean addVideoTrack(MediaStreamTrack track)
	{
		// A null track throws here. A track of the wrong kind is rejected without touching the
		// list.
		MediaStreamTrackKind kind = track.getKind();
		if (kind == null ? kind != MediaStreamTrackKind.Video : !kind.equals(MediaStreamTrackKind.Video))
		{
			return false;
		}
		else
		{
			synchronized (_tracksLock)
			{
				if (__videoTracks.contains(track))
				{
					return false;
				}
				__videoTracks.add(track);
				// Detaching first ensures the stream's handlers end up attached to the track
				// exactly once.
				track.removeOnEnded(_onVideoEndedEvent);
				track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
				track.addOnEnded(_onVideoEndedEvent);
				track.addOnVideoCaptured(_onVideoFrameCapturedEvent);
			}

			ConsumerChain<MediaStreamTrack> handler = _onAddVideoTrack;
			if (handler != null)
			{
				handler.invoke(track);
			}

			return true;
		}
	}

	/**
	 * Removes an audio track from the stream.
	 * @param track The audio track.
	 * @return A value indicating whether the audio track was removed.
	 */
	public boolean removeAudioTrack(MediaStreamTrack track)
	{
		MediaStreamTrackKind kind = track.getKind();
		if (kind == null ? kind != MediaStreamTrackKind.Audio : !kind.equals(MediaStreamTrackKind.Audio))
		{
			return false;
		}
		else
		{
			synchronized (_tracksLock)
			{
				// A track not in this stream returns false and raises no event.
				if (!__audioTracks.contains(track))
				{
					return false;
				}
				// Handlers are detached before the track leaves the list, so no more events for it
				// arrive from this stream.
				track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
				track.removeOnEnded(_onAudioEndedEvent);
				__audioTracks.remove(track);
			}

			ConsumerChain<MediaStreamTrack> handler = _onRemoveAudioTrack;
			if (handler != null)
			{
				handler.invoke(track);
			}

			return true;
		}
	}

	/**
	 * Removes a video track from the stream.
	 * @param track The video track.
	 * @return A value indicating whether the video track was removed.
	 */
	public boolean removeVideoTrack(MediaStreamTrack track)
	{
		MediaStreamTrackKind kind = track.getKind();
		if (kind == null ? kind != MediaStreamTrackKind.Video : !kind.equals(MediaStreamTrackKind.Video))
		{
			return false;
		}
		else
		{
			synchronized (_tracksLock)
			{
				if (!__videoTracks.contains(track))
				{
					return false;
				}
				track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
				track.removeOnEnded(_onVideoEndedEvent);
				__videoTracks.remove(track);
			}

			ConsumerChain<MediaStreamTrack> handler = _onRemoveVideoTrack;
			if (handler != null)
			{
				handler.invoke(track);
			}

			return true;
		}
	}

	/**
	 * Renders an audio frame to the stream.
	 * @param audioBuffer The audio buffer.
	 */
	public void renderAudio(AudioBuffer audioBuffer)
	{
		// Works from a snapshot, so tracks added or removed meanwhile do not disturb the loop.
		MediaStreamTrack[] audioTracks = getAudioTracks();
		for (MediaStreamTrack track: audioTracks)
		{
			track.renderAudio(audioBuffer);
		}
	}

	/**
	 * Renders a video frame to the stream.
	 * @param videoBuffer The video buffer.
	 */
	public void renderVideo(VideoBuffer videoBuffer)
	{
		MediaStreamTrack[] videoTracks = getVideoTracks();
		for (MediaStreamTrack track: videoTracks)
		{
			track.renderVideo(videoBuffer);
		}
	}

	/**
	 * The stream ends when every remaining track has ended, including when none remain. Example:
	 * with one audio and one video track, the audio ending removes it while the video is still
	 * live, so this returns false. The video ending then empties both lists, so the stream ends
	 * and the ended event fires once.
	 */
	private boolean checkForEnd()
	{
		synchronized (_tracksLock)
		{
			if (getEnded())
			{
				return false;
			}
			for (MediaStreamTrack track : __audioTracks)
			{
				if (!track.getEnded())
				{
					return false;
				}
			}
			for (MediaStreamTrack track : __videoTracks)
			{
				if (!track.getEnded())
				{
					return false;
				}
			}
			setEnded(true);
		}

		// Raised outside the lock so handler code never runs while _tracksLock is held.
		ConsumerChain<MediaStream> handler = _onEnded;
		if (handler != null)
		{
			handler.invoke(this);
		}

		return true;
	}

	private void onAudioEnded(MediaStreamTrack track)
	{
		// The end check runs only when this call actually removed the track, so a repeated ended
		// event does nothing.
		if (removeAudioTrack(track))
		{
			checkForEnd();
		}
	}

	private void onVideoEnded(MediaStreamTrack track)
	{
		if (removeVideoTrack(track))
		{
			checkForEnd();
		}
	}

	/**
	 * Re-raised with the stream as sender; the originating track is not passed on.
	 */
	private void onAudioFrameCaptured(MediaStreamTrack sender, AudioFrameCapturedArgs e)
	{
		BiCallback<MediaStream, AudioFrameCapturedArgs> handler = _onAudioCaptured;
		if (handler != null)
		{
			handler.invoke(this, e);
		}
	}

	private void onVideoFrameCaptured(MediaStreamTrack sender, VideoFrameCapturedArgs e)
	{
		BiCallback<MediaStream, VideoFrameCapturedArgs> handler = _onVideoCaptured;
		if (handler != null)
		{
			handler.invoke(this, e);
		}
	}

	/**
	 * Gets whether packet loss concealment is disabled.
	 * @return Whether packet loss concealment is disabled.
	 */
	public boolean getDisablePLC()
	{
		// True if any audio track disables it; false when there are no audio tracks.
		MediaStreamTrack[] audioTracks = getAudioTracks();
		for (MediaStreamTrack track : audioTracks)
		{
		 	if (track.getDisablePLC())
		 	{
		 		return true;
		 	}
		}
		return false;
	}

	/**
	 * Sets whether packet loss concealment is disabled.
	 * @param value Whether packet loss concealment is disabled.
	 */
	public void setDisablePLC(boolean value)
	{
		MediaStreamTrack[] audioTracks = getAudioTracks();
		for (MediaStreamTrack track : audioTracks)
		{
		 	track.setDisablePLC(value);
		}
	}

	/**
	 * Gets whether picture loss indications are disabled.
	 * @return Whether picture loss indications are disabled.
	 */
	public boolean getDisablePLI()
	{
		// True if any video track disables it; false when there are no video tracks.
		MediaStreamTrack[] videoTracks = getVideoTracks();
		for (MediaStreamTrack track : videoTracks)
		{
		 	if (track.getDisablePLI())
		 	{
		 		return true;
		 	}
		}
		return false;
	}

	/**
	 * Sets whether picture loss indications are disabled.
	 * @param value Whether picture loss indications are disabled.
	 */
	public void setDisablePLI(boolean value)
	{
		MediaStreamTrack[] videoTracks = getVideoTracks();
		for (MediaStreamTrack track : videoTracks)
		{
		 	track.setDisablePLI(value);
		}
	}

	void end()
	{
		// Iterates over copies. If ending a track raises its ended event, the track leaves the
		// list without disturbing these loops.
		for (MediaStreamTrack track : getAudioTracks())
		{
			track.end();
		}
		for (MediaStreamTrack track : getVideoTracks())
		{
			track.end();
		}

		// Cleared only after every track has been ended, so ended events raised while ending
		// tracks still reach the stream.
		_onAudioEndedEvent = null;
		_onVideoEndedEvent = null;
		_onAudioFrameCapturedEvent = null;
		_onVideoFrameCapturedEvent = null;
	}
}

package fm.icelink.webrtc;

/**
 * The state of a media stream track.
 */
public enum MediaStreamTrackState
{
    Live, Ended
}

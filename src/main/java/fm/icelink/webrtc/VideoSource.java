package fm.icelink.webrtc;

/**
 * Where local video comes from by default.
 */
public enum VideoSource
{
    Camera, Screen
}

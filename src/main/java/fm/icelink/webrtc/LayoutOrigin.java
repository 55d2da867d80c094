package fm.icelink.webrtc;

/**
 * The corner that frame coordinates count from.
 */
public enum LayoutOrigin
{
    TopLeft, TopRight, BottomLeft, BottomRight
}

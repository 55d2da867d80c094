package fm.icelink.webrtc;

/**
 * Where the local video goes in the layout.
 */
public enum LayoutAlignment
{
    TopLeft, Top, TopRight, Left, Center, Right, BottomLeft, Bottom, BottomRight
}

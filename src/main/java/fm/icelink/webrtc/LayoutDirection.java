package fm.icelink.webrtc;

/**
 * The direction in which frames are laid out first.
 */
public enum LayoutDirection
{
    Horizontal, Vertical
}

package fm.icelink.webrtc;

/**
 * How the local video sits beside the remote videos.
 */
public enum LayoutMode
{
    Inline, FloatLocal, FloatRemote, Block
}

package fm.icelink.webrtc;

/**
 * A computed layout: the local video frame and one frame per remote video.
 */
public class Layout
{
    private LayoutFrame _localFrame;
    // Empty until set: a layout without remote videos has no remote frames.
    private LayoutFrame[] _remoteFrames = new LayoutFrame[0];

    public Layout()
    {
    }

    public LayoutFrame getLocalFrame()
    {
        return _localFrame;
    }

    public void setLocalFrame(LayoutFrame value)
    {
        _localFrame = value;
    }

    public LayoutFrame[] getRemoteFrames()
    {
        return _remoteFrames;
    }

    public void setRemoteFrames(LayoutFrame[] value)
    {
        _remoteFrames = value;
    }
}

package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoRenderUnmutedArgs extends DynamicObject
{
    private VideoRenderProvider _renderProvider;

    public VideoRenderUnmutedArgs()
    {
    }

    public VideoRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }

    public void setRenderProvider(VideoRenderProvider value)
    {
        _renderProvider = value;
    }
}

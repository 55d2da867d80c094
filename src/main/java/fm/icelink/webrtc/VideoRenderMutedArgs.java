package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class VideoRenderMutedArgs extends DynamicObject
{
    private VideoRenderProvider _renderProvider;

    public VideoRenderMutedArgs()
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

package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioRenderUnmutedArgs extends DynamicObject
{
    private AudioRenderProvider _renderProvider;

    public AudioRenderUnmutedArgs()
    {
    }

    public AudioRenderProvider getRenderProvider()
    {
        return _renderProvider;
    }

    public void setRenderProvider(AudioRenderProvider value)
    {
        _renderProvider = value;
    }
}

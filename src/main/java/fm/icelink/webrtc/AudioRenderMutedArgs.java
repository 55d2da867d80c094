package fm.icelink.webrtc;

import app.chat.DynamicObject;

public class AudioRenderMutedArgs extends DynamicObject
{
    private AudioRenderProvider _renderProvider;

    public AudioRenderMutedArgs()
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

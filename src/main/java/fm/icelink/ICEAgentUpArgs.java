package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentUpArgs extends DynamicObject
{
    /**
     * Gets the list of media streams to signal.
     */
    public ICEMediaStream[] getMediaStreams(){
        return _mediaStreams;
    }
    private ICEMediaStream[] _mediaStreams;

    /**
     * Gets the role indicated in the offer or answer.
     */
    public ICEAgentRole getRole(){
        return _role;
    }
    private ICEAgentRole _role;

    /**
     * Creates new up args.
     */
    public ICEAgentUpArgs()
    {

    }

    /**
     * Sets the list of media streams to signal.
     *
     * @param mediaStreams The list of media streams to signal.
     */
    void setMediaStreams(ICEMediaStream[] mediaStreams)
    {
        _mediaStreams = mediaStreams;
    }

    /**
     * Sets the role indicated in the offer or answer.
     *
     * @param role The role indicated in the offer or answer.
     */
    void setRole(ICEAgentRole role)
    {
        _role = role;
    }
}

package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentDownArgs extends DynamicObject
{
    /**
     * Gets whether or not down due to a dead stream.
     */
    public boolean getDeadStreamDetected(){
        return _deadStreamDetected;
    }
    private boolean _deadStreamDetected;

    /**
     * Gets a reason for going down.
     */
    public String getReason(){
        return _reason;
    }
    private String _reason;

    /**
     * Gets whether or not down due to a relay failure.
     */
    public boolean getRelayFailureDetected(){
        return _relayFailureDetected;
    }
    private boolean _relayFailureDetected;

    /**
     * Creates ICE agent down args.
     */
    public ICEAgentDownArgs()
    {

    }

    /**
     * Sets whether or not down due to a dead stream.
     *
     * @param value Whether or not down due to a dead stream.
     */
    void setDeadStreamDetected(boolean value)
    {
        _deadStreamDetected = value;
    }

    /**
     * Sets a reason for going down.
     *
     * @param value A reason for going down.
     */
    void setReason(String value)
    {
        _reason = value;
    }

    /**
     * Sets whether or not down due to a relay failure.
     *
     * @param value Whether or not down due to a relay failure.
     */
    void setRelayFailureDetected(boolean value)
    {
        _relayFailureDetected = value;
    }
}

package fm.icelink;

/**
 * The State Cookie parameter of an INIT ACK (type 7). A cookie this side made keeps its
 * SCTPStateCookie; a received one is opaque bytes to echo back.
 */
class SCTPStateCookieChunkParameter extends SCTPGenericChunkParameter
{
    private SCTPStateCookie _stateCookie;

    public SCTPStateCookieChunkParameter(SCTPStateCookie stateCookie)
    {
        super(7, stateCookie.getBytes());
        _stateCookie = stateCookie;
    }

    public SCTPStateCookieChunkParameter(byte[] stateCookieBytes)
    {
        super(7, stateCookieBytes);
    }

    /**
     * Null for a cookie received from the peer.
     */
    public SCTPStateCookie getStateCookie()
    {
        return _stateCookie;
    }

    public byte[] getStateCookieBytes()
    {
        return getValue();
    }
}

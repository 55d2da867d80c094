package fm.icelink;

import app.chat.ValueHolder;

/**
 * An INIT ACK chunk (RFC 4960 section 3.3.3): the INIT layout plus the mandatory State Cookie
 * and, when the INIT had any, the Unrecognized Parameter parameter.
 */
class SCTPInitAckChunk extends SCTPInitChunk
{
    /**
     * addressParameters and hostNameAddress are sent as given when not null.
     */
    public SCTPInitAckChunk(long initiateTag, long aRwnd, int os, int mis, long itsn, SCTPStateCookieChunkParameter stateCookieChunk,
        SCTPGenericChunkParameter[] addressParameters, SCTPGenericChunkParameter hostNameAddress, SCTPUnrecognizedParameterChunkParameter unrecognizedParameters)
    {
        super(SCTPChunkType.getInitAck(), initiateTag, aRwnd, os, mis, itsn, stateCookieChunk, null,
            join(addressParameters, hostNameAddress, unrecognizedParameters));
    }

    SCTPInitAckChunk(long initiateTag, long aRwnd, int os, int mis, long itsn, SCTPStateCookieChunkParameter stateCookieChunk, SCTPSupportedExtensionsChunkParameter supportedExtensions)
    {
        super(SCTPChunkType.getInitAck(), initiateTag, aRwnd, os, mis, itsn, stateCookieChunk, supportedExtensions, new SCTPGenericChunkParameter[0]);
    }

    public SCTPStateCookieChunkParameter getStateCookieChunk()
    {
        return getStateCookieParameter();
    }

    public static SCTPInitAckChunk parseBytes(byte[] buffer, ValueHolder lengthRead)
    {
        return (SCTPInitAckChunk)parse(buffer, lengthRead, SCTPChunkType.getInitAck());
    }
}

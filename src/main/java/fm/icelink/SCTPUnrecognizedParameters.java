package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;

/**
 * The Unrecognized Parameters cause (code 8, RFC 4960 section 3.3.10.8): INIT ACK parameters
 * this side did not know, sent back in an ERROR chunk with the COOKIE ECHO.
 */
class SCTPUnrecognizedParameters extends SCTPErrorCause
{
    private SCTPGenericChunkParameter[] _parameters;

    public SCTPUnrecognizedParameters(SCTPGenericChunkParameter[] parameters)
    {
        _causeCode = 8;
        _parameters = parameters;
    }

    @Override
    public byte[] getBytes()
    {
        byte[] parameters = SCTPUnrecognizedParameterChunkParameter.concat(_parameters);
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.intToShortBytesBE(_causeCode));
        writer.write(ByteArrays.intToShortBytesBE(4 + parameters.length));
        writer.write(parameters);
        return writer.toByteArray();
    }
}

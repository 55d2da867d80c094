package fm.icelink;

import app.chat.ByteWriter;

/**
 * The Unrecognized Parameter parameter of an INIT ACK (type 8): the INIT parameters this side
 * did not know and whose type asks for a report (RFC 4960 section 3.3.3).
 */
class SCTPUnrecognizedParameterChunkParameter extends SCTPGenericChunkParameter
{
    public SCTPUnrecognizedParameterChunkParameter(SCTPGenericChunkParameter[] unrecognizedParameters)
    {
        super(8, concat(unrecognizedParameters));
    }

    static byte[] concat(SCTPGenericChunkParameter[] parameters)
    {
        ByteWriter writer = new ByteWriter();
        for (SCTPGenericChunkParameter parameter : parameters)
        {
            writer.write(parameter.getBytes());
        }
        return writer.toByteArray();
    }
}

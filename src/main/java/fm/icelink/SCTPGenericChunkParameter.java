package fm.icelink;

import java.util.ArrayList;

import app.chat.ByteArrays;
import app.chat.ByteWriter;

/**
 * A chunk parameter as type, length and value (RFC 4960 section 3.2.1). getBytes pads it to a
 * multiple of 4.
 */
class SCTPGenericChunkParameter
{
    private int _parameterType;
    private byte[] _value;

    public SCTPGenericChunkParameter(int parameterType, byte[] value)
    {
        _parameterType = parameterType;
        _value = value;
    }

    public int getParameterType()
    {
        return _parameterType;
    }

    public byte[] getValue()
    {
        return _value;
    }

    public byte[] getBytes()
    {
        byte[] value = getValue();
        ByteWriter writer = new ByteWriter();
        writer.write(ByteArrays.intToShortBytesBE(_parameterType));
        writer.write(ByteArrays.intToShortBytesBE(4 + value.length));
        writer.write(value);
        SCTPAuxilary.addPadding(writer);
        return writer.toByteArray();
    }

    /**
     * The parameters from offset to the end of buffer; a parameter whose length runs past the end
     * ends the list.
     */
    public static SCTPGenericChunkParameter[] parseList(byte[] buffer, int offset)
    {
        ArrayList<SCTPGenericChunkParameter> parameters = new ArrayList<SCTPGenericChunkParameter>();
        while (buffer.length - offset >= 4)
        {
            int type = ByteArrays.readShortAsIntBE(buffer, offset);
            int length = ByteArrays.readShortAsIntBE(buffer, offset + 2);
            if (length < 4 || offset + length > buffer.length)
            {
                break;
            }
            parameters.add(new SCTPGenericChunkParameter(type, ByteArrays.copyRange(buffer, offset + 4, length - 4)));
            offset += length + SCTPAuxilary.calculatePaddingBytes(length);
        }
        return parameters.toArray(new SCTPGenericChunkParameter[0]);
    }
}

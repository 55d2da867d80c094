/*
 * Holds one hello extension as its type code and raw data. parseBytes reads a 2-byte type and a
 * 2-byte data length, copies that many data bytes, and returns null on any exception. getLength
 * gives the extension's full on-wire size, which the ClientHello parser adds up to step from one
 * extension to the next.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.ByteArrays;

class DTLSHelloExtension
{
    private byte[] _extensionBytes;

    public byte[] getExtensionBytes()
    {
        return this._extensionBytes;
    }

    public int getLength()
    {
        // Two bytes of type plus two of length plus the data; 5 data bytes give 9.
        return 2 + 2 + ArrayHelper.length(this.getExtensionBytes());
    }

    private int _type;

    public int getType()
    {
        return this._type;
    }

    public static DTLSHelloExtension parseBytes(byte[] bytes, int offset)
    {
        try
        {
            int type = ByteArrays.readShortAsIntLE(bytes, offset);

            int pos = offset + 2;

            int length = ByteArrays.readShortAsIntLE(bytes, pos);
            
            byte[] extensionBytes = new byte[length];

            // Data begins 4 bytes past offset, after the type and length fields.
            for (int i = 0; i < extensionBytes.length; i++)
            {
                extensionBytes[i] = bytes[offset + i + 4];
            }

            return new DTLSHelloExtension(type, extensionBytes);
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public void setExtensionBytes(byte[] value)
    {
        this._extensionBytes = value;
    }

    public void setType(int value)
    {
        this._type = value;
    }

    public DTLSHelloExtension(int type, byte[] extensionBytes)
    {
        this.setType(type);
        this.setExtensionBytes(extensionBytes);
    }
}

/*
 * Parses the 32-byte handshake random: a 4-byte unsigned time value followed by 28 random bytes. A
 * long holds the time because an unsigned 32-bit value can exceed int range. A buffer shorter than
 * 32 bytes from offset makes parseBytes return null.
 */
package fm.icelink;

import app.chat.ByteUtil;

class DTLSHandshakeRandomStructure
{
    private long _gmtUnixTime;

    public long getGMTUnixTime()
    {
        return this._gmtUnixTime;
    }

    private byte[] _randomBytes;

    public byte[] getRandomBytes()
    {
        return this._randomBytes;
    }

    public static DTLSHandshakeRandomStructure parseBytes(byte[] bytes, int offset)
    {
        try
        {
            long gmtUnixTime = ByteUtil.readUint32(bytes, offset);

            // 4 time bytes plus 28 makes the 32 bytes that the ClientHello parser advances past.
            byte[] randomBytes = new byte[28];

            for (int i = 0; i < randomBytes.length; i++)
            {
                randomBytes[i] = bytes[offset + 4 + i];
            }

            return new DTLSHandshakeRandomStructure(gmtUnixTime, randomBytes);
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public void setGMTUnixTime(long value)
    {
        this._gmtUnixTime = value;
    }

    public void setRandomBytes(byte[] value)
    {
        this._randomBytes = value;
    }

    public DTLSHandshakeRandomStructure(long gmtUnixTime, byte[] randomBytes)
    {
        this.setGMTUnixTime(gmtUnixTime);
        this.setRandomBytes(randomBytes);
    }
}

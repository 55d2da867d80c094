/*
 * Holds the DTLS handshake header fields and parses the 12-byte header to pick a concrete message
 * parser. The header is a 1-byte type, a 3-byte message length, a 2-byte message sequence, a
 * 3-byte fragment offset and a 3-byte fragment length. parseBytes builds only ClientHello
 * fragments; other types and any exception give null.
 */
package fm.icelink;

import app.chat.ByteUtil;

abstract class DTLSHandshakeProtocolFragment extends DTLSFragment
{
    private int _fragmentLength;

    public int getFragmentLength()
    {
        return this._fragmentLength;
    }

    private int _fragmentOffset;

    public int getFragmentOffset()
    {
        return this._fragmentOffset;
    }

    private int _length;

    public int getLength()
    {
        return this._length;
    }

    private int _messageSequence;

    public int getMessageSequence()
    {
        return this._messageSequence;
    }

    private byte _messageType;

    public byte getMessageType()
    {
        return this._messageType;
    }

    /**
     * True when this fragment carries only part of the message, e.g. length 300 with
     * fragmentLength 200.
     */
    public boolean getFragmentedMessage()
    {
        return this.getFragmentLength() != this.getLength();
    }

    public static DTLSHandshakeProtocolFragment parseBytes(byte[] bytes, int offset)
    {
        try
        {
            // The cursor starts past the 1-byte type, which is checked only after all header
            // fields are read.
            int pos = offset + 1;

            int length = ByteUtil.readUint24(bytes, pos);

            pos += 3;

            int messageSequence = ByteUtil.readUint16(bytes, pos);

            pos += 2;

            int fragmentOffset = ByteUtil.readUint24(bytes, pos);

            pos += 3;

            int fragmentLength = ByteUtil.readUint24(bytes, pos);

            if (bytes[offset] == DTLSHandshakeProtocolMessageType.getClientHello())
            {
                // The ClientHello parser starts from the same offset and skips these 12 header
                // bytes itself.
                return DTLSClientHello.parseBytes(bytes, offset, length, messageSequence, fragmentOffset, fragmentLength);
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    public void setFragmentLength(int value)
    {
        this._fragmentLength = value;
    }

    public void setFragmentOffset(int value)
    {
        this._fragmentOffset = value;
    }

    public void setLength(int value)
    {
        this._length = value;
    }

    public void setMessageSequence(int value)
    {
        this._messageSequence = value;
    }

    public void setMessageType(byte value)
    {
        this._messageType = value;
    }

    public DTLSHandshakeProtocolFragment(byte messageType, int length, int messageSequence, int fragmentOffset, int fragmentLength)
    {
        this.setMessageType(messageType);
        this.setLength(length);
        this.setMessageSequence(messageSequence);
        this.setFragmentOffset(fragmentOffset);
        this.setFragmentLength(fragmentLength);
    }
}

package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.LogDispatcher;
import app.chat.ValueHolder;

class SCTPCookieAckChunk extends SCTPControlChunk
{
    /**
     * This chunk has no value part, so it is only the 4-byte header: type, a zero flags byte, and
     * a length of 4 at offset 2.
     */
    public static byte[] getBytes(SCTPCookieAckChunk chunk)
    {
        ByteWriter packetWriter = new ByteWriter();

        // type
        int type = chunk.getType();
        packetWriter.write((byte)type);

        //------------------------------------------------------------------
        // write the flags byte
        //------------------------------------------------------------------
        packetWriter.write((byte) 0x00);

        //------------------------------------------------------------------
        // write the length at offset 2
        //------------------------------------------------------------------
        packetWriter.writeAt(2, ByteArrays.intToShortBytesLE(4));

        return packetWriter.toByteArray();
    }

    @Override
    public byte[] getBytes()
    {
        return SCTPCookieAckChunk.getBytes(this);
    }

    /**
     * Interprets SCTP COOKIE ACK chunk.
     *
     * @param data         The data.
     * @param initChunkLen Receives the length of the COOKIE ACK chunk.
     * @return SCTPCookieAckChunk object.
     */
    public static SCTPCookieAckChunk parseBytes(byte[] data, ValueHolder initChunkLen)
    {
        LogDispatcher.info("SCTP manager received COOKIE_ACK chunk from the other party");
        // A COOKIE ACK is always 4 bytes, so the consumed length is fixed and data is never read.
        initChunkLen.setValue((4));
        SCTPCookieAckChunk parsedCookieAck = new SCTPCookieAckChunk();
        return parsedCookieAck;
    }

    public SCTPCookieAckChunk()
    {
        // 	Client	   				 		Server
        //	------							------
        // 	INIT -------->
        // 				<-------- INIT-ACK
        //
        //	COOKIE-ECHO -------->
        //				<-------- COOKIE-ACK

        // COOKIE-ACK chunks are always marked as recognized

        super.setCanBundleWithDataAndSACKChunks(true);
        // getBytes writes this type, so it must be set before serializing.
        _chunkType = SCTPChunkType.getCookieAck();
        super.setUnrecognized(false);
    }
}

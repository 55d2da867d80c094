/*
 * Reads a data channel establishment message from a buffer at an offset: the tail is copied into
 * its own array, then its first byte picks the parser, 3 for channel open and 2 for
 * acknowledgement. Empty input, a failed copy or any other type byte yields null.
 */
package fm.icelink.webrtc;

import app.chat.ArrayHelper;
import app.chat.LogDispatcher;

abstract class WebRTCDCEPMessage {

    protected WebRTCDCEPMessage() {

    }

    byte __messageType;
    /** Gets the type of message. **/	
    public byte getMessageType()
    {
        return __messageType;
    }

    public static WebRTCDCEPMessage parseBytes(byte[] bytes, int offset) {
        byte[] messageBytes = null;
        try {
            // A 10-byte buffer at offset 4 gives a 6-byte message; an offset past the end makes
            // the size negative, which throws and returns null below.
            messageBytes = new byte[ArrayHelper.length(bytes) - offset];
            for (int i = 0; i < ArrayHelper.length(messageBytes); i ++) {
                messageBytes[i]= bytes[offset + i];
            }
        }
        catch (Exception exception) {
            LogDispatcher.error("WebRTC: could not read DCEP message");
            return null;
        }
        // An empty message has no type to read.
        if (ArrayHelper.length(messageBytes) == 0)
        {
            return null;
        }
        //Read the message type.
        if (messageBytes[0] == ((byte)3))
        {
            return WebRTCDCEPDataChannelOpen.parseBytes(messageBytes);
        }
        else if (messageBytes[0] == ((byte)2))
        {
            return WebRTCDCEPDataChannelAck.parseBytes(messageBytes);
        }
        return null;
    }

    public abstract byte[] getBytes();

}

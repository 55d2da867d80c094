/*
 * Represents the SCTP error cause with code 10, for a cookie received while shutting down.
 * getBytes writes a four-byte cause made of the code followed by a length of 4. parseBytes logs
 * the event, reports 4 bytes used through the holder and returns a new instance without reading
 * the data.
 */
package fm.icelink;

import app.chat.ByteArrays;
import app.chat.ByteWriter;
import app.chat.LogDispatcher;
import app.chat.ValueHolder;

class SCTPCookieReceivedWhileShuttingDown extends SCTPErrorCause
{
    public static byte[] getBytes(SCTPCookieReceivedWhileShuttingDown errorCause)
    {
        //------------------------------------------------------------------------------------------------------------------
        // |        Cause Code             |      Cause length         |
        //------------------------------------------------------------------------------------------------------------------

        ByteWriter errorCauseWriter = new ByteWriter();

        // The cause has no value field, so its length covers only these two 16-bit fields: 2 bytes
        // of code plus 2 bytes of length gives 4.
        errorCauseWriter.write(ByteArrays.intToShortBytesLE(errorCause._causeCode));

        // write value 4 (the length of this parameter error just created)
        errorCauseWriter.write(ByteArrays.intToShortBytesLE(4));

        return errorCauseWriter.toByteArray();
    }

    @Override
    public byte[] getBytes()
    {
        return SCTPCookieReceivedWhileShuttingDown.getBytes(this);
    }

    public static SCTPCookieReceivedWhileShuttingDown parseBytes(byte[] data, ValueHolder ptrPerChunkBytesUsed)
    {
        LogDispatcher.info("SCTP Error: Cookie received while shutting down.");
        // The fixed 4 is reported whatever the data holds, because this cause has no variable
        // part.
        ptrPerChunkBytesUsed.setValue((4)); // 4 for this particular type of error
        SCTPCookieReceivedWhileShuttingDown parsedCookie = new SCTPCookieReceivedWhileShuttingDown();
        return parsedCookie;
    }

    public SCTPCookieReceivedWhileShuttingDown()
    {
        _causeCode = 10;
    }
}

/*
 * Error-capable result listing channels, which are read back through SharedFields.
 */
package app.chat;

public class ClientSubscribeRequest extends ErrorInfo
{
    public String[] getChannels()
    {
        return SharedFields.sharedGetChannels(channels);
    }

    String channels[];
}

package app.chat;

import java.util.HashMap;

/** Channel name to the clients subscribed to it, as the server lists them. */
public class ChannelMap extends HashMap<String, ClientRecord[]>
{
}

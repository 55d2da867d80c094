/*
 * Record extending SerialCache that pairs a client Guid with a map of KeyValueEntry values. The
 * static finders hand string parsing to MessageUtils.
 */
package app.chat;

import java.util.HashMap;

public class ClientRecord extends SerialCache
{
    public static ClientRecord findClient(String s)
    {
        return MessageUtils.parseClientList(s);
    }

    public static ClientRecord[] findClients(String s)
    {
        return MessageUtils.parseClientLists(s);
    }

    public HashMap<String, KeyValueEntry> getClients()
    {
        return clients;
    }

    public Guid getClientId()
    {
        return client;
    }

    public void setClients(HashMap<String, KeyValueEntry> hashmap)
    {
        clients = hashmap;
    }

    public void setClientId(Guid clientId)
    {
        client = clientId;
    }

    /**
     * Installs an empty HashMap, so getClients is non-null until setClients replaces it. The
     * client id starts as null.
     */
    public ClientRecord()
    {
        setClients(new HashMap<String, KeyValueEntry>());
    }

    private HashMap<String, KeyValueEntry> clients;
    private Guid client;
}

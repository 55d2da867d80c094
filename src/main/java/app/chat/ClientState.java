package app.chat;

import java.util.HashMap;

/**
 * A remote user seen on a joined channel: the user id and nickname bound by ChatActions, the id of
 * the client the event came from, and the bound records of the user's clients.
 */
public class ClientState
{
    private String userId;
    private String userNickname;
    private ClientId clientId;
    private HashMap<String, KeyValueEntry> records;

    public ClientState(String userId, String userNickname, ClientId clientId, HashMap<String, KeyValueEntry> records)
    {
        this.userId = userId;
        this.userNickname = userNickname;
        this.clientId = clientId;
        this.records = records;
    }

    /** The user id (null when the client bound none). */
    public String getChannel()
    {
        return userId;
    }

    /** The nickname. */
    public String getExtension()
    {
        return userNickname;
    }

    /** The bound records, merged over the user's clients once loadEntries has run. */
    public HashMap<String, KeyValueEntry> getData()
    {
        return records;
    }

    /**
     * Merges the records of each of the user's clients (client id to records) into this state's
     * records.
     */
    public void loadEntries(HashMap<String, HashMap<String, KeyValueEntry>> clients)
    {
        HashMap<String, KeyValueEntry> merged = new HashMap<String, KeyValueEntry>();
        if (records != null)
        {
            merged.putAll(records);
        }
        for (HashMap<String, KeyValueEntry> clientRecords : clients.values())
        {
            if (clientRecords != null)
            {
                merged.putAll(clientRecords);
            }
        }
        records = merged;
    }
}

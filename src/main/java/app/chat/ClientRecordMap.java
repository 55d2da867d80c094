/*
 * Holds a client Guid and a KeyValueEntry map, both set only by the constructor. The map is stored
 * as given, not copied.
 */
package app.chat;

import java.util.HashMap;

public class ClientRecordMap extends SerialCache
{

    public ClientRecordMap(Guid clientId, HashMap<String, KeyValueEntry> hashmap)
    {
        client = clientId;
        records = hashmap;
    }

    private Guid client;
    private HashMap<String, KeyValueEntry> records;
}

/*
 * Identifies one remote peer by an instance id, together with a map of bound records keyed by
 * string. The constructor routes through the setters. The map is stored by reference, so changes
 * its owner makes show through getBoundRecords.
 */
package fm.icelink.websync;

import java.util.HashMap;

import app.chat.KeyValueEntry;

public class PeerClient
{
    private HashMap<String, KeyValueEntry> _boundRecords;

    public HashMap<String, KeyValueEntry> getBoundRecords()
    {
        return _boundRecords;
    }

    private String _instanceId;

    public String getInstanceId()
    {
        return _instanceId;
    }

    /**
     * Creates a new instance of the WebSync peer client class.
     */
    public PeerClient(String instanceId, HashMap<String, KeyValueEntry> boundRecords)
    {
        setInstanceId(instanceId);
        setBoundRecords(boundRecords);
    }

    public void setBoundRecords(HashMap<String, KeyValueEntry> boundRecords)
    {
        _boundRecords = boundRecords;
    }

    public void setInstanceId(String instanceId)
    {
        _instanceId = instanceId;
    }
}

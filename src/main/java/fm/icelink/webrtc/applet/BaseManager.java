/*
 * Keeps objects in a map keyed by string ID and also writes that ID onto each object as a dynamic
 * value, so remove(item) can find the entry from the object alone. Every map access holds
 * storeLock.
 */
package fm.icelink.webrtc.applet;

import java.util.HashMap;

import app.chat.DynamicObject;
import app.chat.Guid;

class BaseManager<T extends DynamicObject> {
    
    private HashMap<String, T> store;
    private Object storeLock;
    
    public BaseManager() {
        this.store = new HashMap<String, T>();
        this.storeLock = new Object();
    }
    
    public String put(T item) {
        // Each call makes a fresh GUID and overwrites the item's stored ID. Putting the same item
        // twice therefore leaves two entries, and remove(item) then finds only the newer one.
        return this.put(item, BaseManager.setId(item));
    }
    
    /**
     * This overload does not tag the item with id, so remove(item) finds the entry only if setId
     * was also called with the same id.
     */
    public String put(T item, String id) {
        synchronized (this.storeLock) {
            this.store.put(id, item);
        }
        return id;
    }
    
    public T get(String id) {
        synchronized (this.storeLock) {
            return this.store.get(id);
        }
    }
    
    public T remove(T item) {
        return this.remove(BaseManager.getId(item));
    }
    
    public T remove(String id) {
        synchronized (this.storeLock) {
            return this.store.remove(id);
        }
    }
    
    public static String generateId()
    {
        return Guid.random().toString();
    }
    
    public static String setId(DynamicObject obj)
    {
        return BaseManager.setId(obj, BaseManager.generateId());
    }
    
    public static String setId(DynamicObject obj, String id)
    {
        // getId reads the same key, and remove(item) depends on the two matching.
        obj.setDynamicValue("fm.icelink.webrtc.applet.id", id);
        return id;
    }
    
    public static String getId(DynamicObject obj)
    {
        Object value = obj.getDynamicValue("fm.icelink.webrtc.applet.id");
        if (value == null)
            return null;
        // A non-String value under this key would throw ClassCastException here.
        return (String)value;
    }
    
}

/*
 * Gives subclasses a string-keyed bag of extra properties guarded by one lock; HttpTransfer uses
 * it to park callbacks on a request while an async call is in flight. Reads and bulk writes work
 * on copies. getDynamicProperties returns a snapshot, and setDynamicProperties copies the given
 * map before swapping it in, so later changes to either map do not reach the other.
 */
package app.chat;

import java.util.HashMap;

public abstract class DynamicObject extends SerialCache {
	
	private HashMap<String,Object> __dynamicProperties = new HashMap<String,Object>();
	private Object __dynamicPropertiesLock = new Object();
	
	public HashMap<String,Object> getDynamicProperties() {
		HashMap<String,Object> properties = new HashMap<String,Object> ();
		synchronized (__dynamicPropertiesLock) {
			for (String key : HashMapUtil.keySet(__dynamicProperties)) {
				HashMapUtil.asMap(properties).put(key, HashMapUtil.asMap(__dynamicProperties).get(key));
			}
		}
		return properties;
	}
	
	public Object getDynamicValue(String key) {
		Object value = null;
		synchronized (__dynamicPropertiesLock) {
			Holder<Object> holder = new Holder<Object> (value);
			// An absent key and a key mapped to null both yield null here, so callers cannot tell
			// them apart through this method.
			if (HashMapUtil.getInto(__dynamicProperties,key,holder)) {
				value = holder.getValue();
			} else {
				return null;
			}
		}
		return value;
	}
	
	public void setDynamicProperties(HashMap<String,Object> properties) {
		if (properties == null) {
			properties = new HashMap<String,Object> ();
		}
		HashMap<String,Object> subset = new HashMap<String,Object> ();
		for (String key : HashMapUtil.keySet(properties)) {
			HashMapUtil.asMap(subset).put(key, HashMapUtil.asMap(properties).get(key));
		}
		synchronized (__dynamicPropertiesLock) {
			__dynamicProperties = subset;
		}
	}
	
	public void setDynamicValue(String key, Object value) {
		synchronized (__dynamicPropertiesLock) {
			HashMapUtil.asMap(__dynamicProperties).put(key, value);
		}
	}
	
	/**
	 * Returns true whenever the key was present, even if its stored value was null.
	 */
	public boolean unsetDynamicValue(String key) {
		boolean removed = false;
		synchronized (__dynamicPropertiesLock) {
			if (HashMapUtil.remove(__dynamicProperties,key)) {
				removed = true;
			} else {
				return false;
			}
		}
		return removed;
	}
	
	

}

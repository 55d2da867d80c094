/*
 * Static wrappers over HashMap operations; keySet, keys and values return the map's live views
 * rather than copies.
 */
package app.chat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class HashMapUtil {
	
	public static <K,V> int size(HashMap<K,V> map) {
		return map.size();
	}
	
	public static <K,V> HashMap<K,V> asMap(HashMap<K,V> map) {
		return map;
	}
	
	public static <K,V> Set<K> keySet(HashMap<K,V> map) {
		return map.keySet();
	}
	
	public static <K,V> Collection<V> values(HashMap<K,V> map) {
		return map.values();
	}
	
	public static <K,V> void put(HashMap<K,V> map, K key, V value) {
		map.put(key, value);
	}
	
	/**
	 * Returns whether the key was present, so a key mapped to null still counts as removed.
	 */
	public static <K,V> boolean remove(HashMap<K,V> map, K key) {
		if (map.containsKey(key)) {
			map.remove(key);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the holder only when the key exists and leaves it untouched otherwise. The boolean
	 * tells the two cases apart even when the stored value is null.
	 */
	public static <K,V> boolean getInto(HashMap<K,? extends V> map, K key, Holder<V> holder) {
		if (map.containsKey(key)) {
			holder.setValue(map.get(key));
		} else {
			return false;
		}
		return true;
	}
	
	public static <K,V> Set<K> keys(HashMap<K,V> map) {
		return map.keySet();
	}

}

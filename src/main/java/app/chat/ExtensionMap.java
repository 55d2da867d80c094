package app.chat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "ext" object of a message: extension names mapped to raw JSON values, in insertion order.
 */
public class ExtensionMap {
	private HashMap<String, String> values = new HashMap<String, String>();
	private ArrayList<String> names = new ArrayList<String>();

	public String[] getNames() {
		synchronized (values) {
			return names.toArray(new String[0]);
		}
	}

	public int getCount() {
		synchronized (values) {
			return names.size();
		}
	}

	/**
	 * Null when the name is absent.
	 */
	public String getValueJson(String name) {
		synchronized (values) {
			return values.get(name);
		}
	}

	/**
	 * A null value removes the name.
	 */
	public void setValueJson(String name, String valueJson) {
		synchronized (values) {
			if (valueJson == null) {
				values.remove(name);
				names.remove(name);
				return;
			}
			if (!values.containsKey(name)) {
				names.add(name);
			}
			values.put(name, valueJson);
		}
	}
}

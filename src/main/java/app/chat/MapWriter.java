package app.chat;

import java.util.HashMap;

public class MapWriter<T> {
	/**
	 * This base version adds no attributes. toJsonObject writes whatever an override puts into the
	 * map.
	 */
	public void invoke(T value, HashMap<String,String> attributes) {
	}
}

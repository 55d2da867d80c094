package app.chat;

import com.google.gson.reflect.TypeToken;

import com.welvebex.welvebex.activities.ChatProfileView;

import java.util.HashMap;

/**
 * Type reference for a chat profile map.
 */
public class ChatProfileHolder extends TypeToken<HashMap<String, String>> {
	/**
	 * The view is stored but never read in this class.
	 */
	final ChatProfileView view;

	public ChatProfileHolder(ChatProfileView view) {
		this.view = view;
	}

}

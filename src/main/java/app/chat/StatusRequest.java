package app.chat;

import com.welvebex.welvebex.services.ChatService;

import java.util.HashMap;
import java.util.List;

/**
 * The online state of some users, as the chat service last heard it (ChatService.requestFlags;
 * unknown users are offline), handed to the callback at once. The count is how many answers the
 * caller expects; one map answers them all.
 */
public class StatusRequest {

	public StatusRequest(List<Integer> userIds, int count, BooleanMapCallback callback) {
		HashMap<String, Boolean> status = new HashMap<String, Boolean>();
		for (Integer id : userIds) {
			Boolean online = ChatService.requestFlags.get(String.valueOf(id));
			status.put(String.valueOf(id), online != null && online);
		}
		callback.onResult(status);
	}
}

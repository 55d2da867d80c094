package app.chat;

import com.welvebex.welvebex.services.ChatService;

import java.util.ArrayList;

/**
 * Hands the chat service's current state to the callback.
 */
public class ChatStatusSender {
	/**
	 * Only forwards ChatService.requestFlags. mBuddies and userType are not read.
	 */
	public ChatStatusSender(ArrayList<Integer> mBuddies, int userType, BooleanMapCallback callback) {
		callback.onResult(ChatService.requestFlags);
	}
}

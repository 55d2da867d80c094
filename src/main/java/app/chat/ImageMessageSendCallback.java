/*
 * Runs after an image message is sent. onDetailedEvent starts a chat session through App, tagged
 * imageMessageType, only when MainActivity reports its service bound. It then creates a
 * CheckDelivered for the message key, the recipient name and the chat id. onEvent ignores its
 * events.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

public class ImageMessageSendCallback implements EventCallback {
    final OneToOneChatActivity activity;
    /**
     * toUsername is stored as senderName, which is the name later passed to CheckDelivered.
     */
    public ImageMessageSendCallback(OneToOneChatActivity a, String chatId, String senderId, String toId, String toUsername) { 
    	activity = a;
    	this.chatId = chatId;
    	this.senderId = senderId;
    	this.recipientId = toId;
    	this.senderName = toUsername;
    }
		@Override
		public void onDetailedEvent(String type, String msgKey, String key1,
				Object event, String key3) {
			if(MainActivity.getInstance().isServiceBound()){
				// Integer.parseInt throws NumberFormatException for a non-numeric chatId, and
				// nothing catches it, so CheckDelivered would then not be created.
				App.getInstance().startChatSession(Integer.parseInt(chatId), OneToOneChatActivity.appContext, key1, senderId,
						recipientId, msgKey, ChatConstants.imageMessageType);
			}
			// chatId is already a String, so String.valueOf passes the same text on.
			new CheckDelivered(OneToOneChatActivity.activity, msgKey, senderName,
					String.valueOf(chatId));
			
		}
		
		@Override
		public void onEvent(String type, String msgKey, Object event) {}
		
		private final String chatId, senderId, recipientId, senderName;
	}

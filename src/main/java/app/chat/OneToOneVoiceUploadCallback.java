/*
 * Receives the outcome of a voice upload started by VoiceUploadClickListener and brings the row,
 * the chat database and the list up to date. onEvent handles a failed upload. It hides the
 * spinner, shows the upload button again, marks the message failed in the database and in the
 * item's center text, broadcasts a refresh and redraws the hosting OneToOneChatActivity.
 * onDetailedEvent handles success. It stores the returned id and the sent status on the item
 * passed back, writes them to the database, starts a chat session if the service is bound and
 * starts a delivery check.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

class OneToOneVoiceUploadCallback implements EventCallback {
	final VoiceUploadClickListener listener;
	private final String senderId;
	private final String contentValue;

	OneToOneVoiceUploadCallback(
			VoiceUploadClickListener uploadclickListener,
			String id, String content) {
		listener = uploadclickListener;
		senderId = id;
		contentValue = content;
	}

	@Override
    public void onEvent(String s, String s2, Object o) {
		// setViewType stores the value read back for the progress bar and setPosition the value
		// read back for the upload button, so these four lines hide the spinner and show the retry
		// button.
		listener.item.currentItem.setViewType(View.GONE);
		listener.item.holder.progressBar.setVisibility(listener.item.currentItem.getUploadVisibility());
		listener.item.currentItem.setPosition(View.VISIBLE);
		listener.item.holder.uploadButton.setVisibility(listener.item.currentItem.getProgressVisibility());
		listener.item.database.updateMessageFailed(senderId, listener.item.chatId, ChatConstants.failedStatus);
		listener.item.setText(ChatConstants.failedStatus);
		BroadcastSender.sendReceived(App.getInstance(), listener.item.chatId, ChatConstants.failedStatus, "notify_adapter");
		// The cast throws ClassCastException unless the item's context is a OneToOneChatActivity.
		OneToOneChatActivity d = (OneToOneChatActivity)listener.item.context;
		d.refreshAdapter();
    }

	@Override
	public void onDetailedEvent(String s, String s2,String statuscode, Object o, String s4) {
		// Here statuscode carries the new message id and s2 the chat id used for the database and
		// broadcast calls below.
		VoiceSenderItem bm = (VoiceSenderItem) o;
		bm.setUuid(statuscode);
		bm.setDate(ChatConstants.sentStatus);
		// senderId must parse as a decimal int; otherwise NumberFormatException is thrown before
		// any database row is touched.
		listener.item.database.updateCustomMessageId(Integer.parseInt(senderId), statuscode, s2);
		listener.item.database.updateMessageDelivered(senderId, s2, ChatConstants.sentStatus);
		listener.item.database.updateMessageFailed(senderId, s2, ChatConstants.receivedStatus);
		BroadcastSender.sendReceived(App.getInstance(), s2, ChatConstants.receivedStatus, "notify_adapter");
		// The session is only started while MainActivity reports its service bound; the delivery
		// check below runs either way.
		if(MainActivity.getInstance().isServiceBound()) { 
		App.getInstance().startChatSession(Integer.parseInt(senderId), listener.item.context, statuscode, contentValue, listener.item.timestamp, s2, ChatConstants.unsentStatus);
		}
		new CheckDelivered(OneToOneChatActivity.activity, s2, statuscode, String.valueOf(senderId));
	}

}

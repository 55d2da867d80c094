/*
 * Clears the whole conversation when the dialog button is pressed. It hides the load-more view,
 * deletes the stored messages and the App's read-message record for the current user, empties the
 * shared adapter and closes the drawer if it is open.
 */
package app.chat;

import android.content.DialogInterface;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ClearChatDialogListener implements DialogInterface.OnClickListener {
    final OneToOneChatActivity activity;
    public ClearChatDialogListener(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			activity.loadMoreView.setVisibility(View.GONE);
			OneToOneChatActivity.chatDatabase.deleteMessages(ChatConstants.userKey(String.valueOf(OneToOneChatActivity.currentUserId)), false);
			try{
				// Any failure in the App-side deletion is swallowed, so the adapter is still
				// cleared even when that record can't be removed.
				App.getInstance().deleteMessage(App.getInstance().getReadMessages(), String.valueOf(OneToOneChatActivity.currentUserId), "sender_id", false);
			}catch(Exception ex){
			}
			OneToOneChatActivity.chatAdapter.clear();
			OneToOneChatActivity.chatAdapter.notifyDataSetChanged();
			
			// close drawer
	     	if(activity.slidingDrawer.isOpened()){
	     		activity.slidingDrawer.close();
	     		// Unchecks the menu toggle so its state matches the now-closed drawer.
	     		activity.menuToggle.setChecked(false);
	     	}
		}
	}

/*
 * Resets the chat screen's look when the callback completes. It deletes the stored background for
 * the current user, sets the window background to the mypic24 drawable, and gives the attach,
 * smiley, send and record buttons the gray selector.
 */
package app.chat;

import android.graphics.drawable.Drawable;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatThemeApplier implements VoidCallback {
    final OneToOneChatActivity activity;
    public ChatThemeApplier(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onComplete() {
			// currentUserId is turned into a String because deleteChatBackground takes the user
			// key as text.
			OneToOneChatActivity.chatDatabase.deleteChatBackground(String.valueOf(OneToOneChatActivity.currentUserId));
			Drawable d = activity.getResources().getDrawable(R.drawable.mypic24);
			activity.getWindow().setBackgroundDrawable(d);
			// Each button gets its own getDrawable call, so each view has a separate Drawable
			// whose pressed state and bounds are not shared.
			activity.attachButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_selector_gray));
			activity.smileyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_selector_gray));
			activity.sendButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_selector_gray));
			activity.voiceRecordButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_selector_gray));
		}
	}

/*
 * Opens the activity's sliding drawer when it is closed and closes it when open, after hiding the
 * soft keyboard.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatToggleClickListener implements View.OnClickListener {
    final OneToOneChatActivity activity;
    public ChatToggleClickListener(OneToOneChatActivity a) { activity = a; }
    @Override
    public void onClick(View v) {
			OneToOneChatActivity.hideKeyboardFor(activity);
			if(!activity.slidingDrawer.isOpened()){
				activity.slidingDrawer.open();
			}else{
				activity.slidingDrawer.close();
			}
		}
	}

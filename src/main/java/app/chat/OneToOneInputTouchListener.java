/*
 * Touch handler for the chat input. It closes the sliding drawer and unchecks the menu toggle,
 * sets the message list to always scroll to its end, dismisses the attachment popup and resets the
 * attach button. Any exception is ignored, and it returns false.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class OneToOneInputTouchListener implements View.OnTouchListener {
    final OneToOneChatActivity activity;
    public OneToOneInputTouchListener(OneToOneChatActivity a) { activity = a; }
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			try{
				// close sliding menu
		     	if(activity.slidingDrawer.isOpened()){
		     		activity.slidingDrawer.close();
		     		activity.menuToggle.setChecked(false);
		     	}
				// TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list jump to the newest row whenever its
				// data changes.
				OneToOneChatActivity.getMessagesList().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					if(activity.attachPopup != null && activity.attachPopup.isShowing()){
						activity.attachPopup.dismiss();
					}
					// The tag and icon are reset together, so the attach button is back in its
					// attachment state once the popup is gone.
					activity.attachButton.setTag("Attachment");
					activity.attachButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_att));
			}catch(Exception e){
				// ignored
			}
			// Returning false leaves the touch unconsumed, so the view's own handling, such as
			// focus and the keyboard, still runs.
			return false;
		}
	}

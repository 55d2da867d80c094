/*
 * When the dialog button is pressed, closes the sliding drawer and unchecks the menu toggle if the
 * drawer is open; if it is already closed, nothing happens.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class StopRecordingDialogListener implements android.content.DialogInterface.OnClickListener {
    final OneToOneChatActivity activity;
    public StopRecordingDialogListener(OneToOneChatActivity a) { activity = a; }
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if(activity.slidingDrawer.isOpened()){
				activity.slidingDrawer.close();
				activity.menuToggle.setChecked(false);
			}
		}
	}

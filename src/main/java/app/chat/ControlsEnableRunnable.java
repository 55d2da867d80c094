/*
 * Ends a busy state on the group chat screen by hiding the indeterminate progress indicator and
 * re-enabling the send, video call, voice call, voice record, smiley and attachment buttons.
 */
package app.chat;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class ControlsEnableRunnable implements Runnable
{
    final GroupChatActivity activity;

	public ControlsEnableRunnable(GroupChatActivity activity)
	{
        this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.sendButton.setEnabled(true);
		activity.videoChatButton.setEnabled(true);
		activity.voiceCallButton.setEnabled(true);
		activity.voiceRecordButton.setEnabled(true);
		activity.smileyButton.setEnabled(true);
		activity.attachmentButton.setEnabled(true);		
	}
 }

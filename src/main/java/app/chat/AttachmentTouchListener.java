/*
 * Resets the chat screen whenever the attached view is touched. It closes the activity's drawer
 * and unchecks the menu toggle, then makes the shared message list always scroll to its newest
 * row. It also dismisses the emoji popup if one exists and restores the attachment button's tag
 * and icon.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class AttachmentTouchListener implements View.OnTouchListener
{
    final GroupChatActivity activity;

    public AttachmentTouchListener(GroupChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // An exception anywhere in this reset is swallowed, so the touch still reaches the view
        // even if a step fails.
        try
        {
            if (activity.drawer.isOpened())
            {
                activity.drawer.close();
                activity.menuToggle.setChecked(false);
            }

            GroupChatActivity.messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // The popup may not have been created yet, so it is checked for null before isShowing
            // is called.
            if (activity.emojiKeyboard != null)
            {
                if (activity.emojiKeyboard.isShowing())
                {
                    activity.emojiKeyboard.dismiss();
                }
            }

            activity.attachmentButton.setTag("Attachment");
            activity.attachmentButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_att));
        }
        catch (Exception e)
        {
            // ignored
        }

        // Returning false leaves the event unconsumed, so the view handles the touch normally
        // after the reset.
        return false;
    }
}

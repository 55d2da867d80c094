/*
 * Reacts to the soft keyboard closing. If the activity's emoji popup is showing, it closes it and
 * puts the attachment button back into its attachment state, with a matching tag and icon.
 * Keyboard showing is ignored.
 */
package app.chat;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class AttachmentDismissCallback implements EmojiPopup.KeyboardCallback
{
    final GroupChatActivity activity;

    public AttachmentDismissCallback(GroupChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onKeyboardShown(int statusBarHeight)
    {
    }

    @Override
    public void onKeyboardHidden()
    {
        if (activity.emojiKeyboard.isShowing())
        {
            activity.emojiKeyboard.dismiss();
            // Tag and icon are reset together so the button's tag and its image stay in step.
            activity.attachmentButton.setTag("Attachment");
            activity.attachmentButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_att));
        }
    }
}

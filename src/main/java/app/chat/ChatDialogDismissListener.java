/*
 * Resets the shared chat helper, reached through the application singleton, whenever the dialog
 * this listener is attached to is dismissed, whatever caused the dismissal.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class ChatDialogDismissListener implements DialogInterface.OnDismissListener
{
    final GroupChatActivity activity;

    public ChatDialogDismissListener(GroupChatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        App.getInstance().getChatHelper().reset();
    }
}

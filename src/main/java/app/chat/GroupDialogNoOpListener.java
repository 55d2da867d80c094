/*
 * A GroupChatActivity dialog button listener with an empty onClick body; a tap leaves the activity
 * and dialog untouched by this class.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupDialogNoOpListener implements DialogInterface.OnClickListener {
    final GroupChatActivity owner;

    public GroupDialogNoOpListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}

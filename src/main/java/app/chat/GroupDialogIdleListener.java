/*
 * Dialog button listener bound to a GroupChatActivity; its onClick body is empty, so pressing the
 * button runs no code here.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupDialogIdleListener implements DialogInterface.OnClickListener {
    final GroupChatActivity owner;

    public GroupDialogIdleListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}

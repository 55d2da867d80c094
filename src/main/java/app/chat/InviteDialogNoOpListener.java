/*
 * Button handler for a dialog on the invite screen. Its onClick is empty, so pressing the button
 * changes no state in the activity.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteDialogNoOpListener implements DialogInterface.OnClickListener
{
    final InviteGroupMembersActivity activity;
    
    public InviteDialogNoOpListener(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    public void onClick(final DialogInterface dialog, final int which) {
    }
}

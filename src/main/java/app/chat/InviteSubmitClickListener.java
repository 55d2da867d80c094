/*
 * Click handler for the invite screen's submit button; it hands the whole job to
 * InviteGroupMembersActivity.sendInvites.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteSubmitClickListener implements View.OnClickListener
{
    final InviteGroupMembersActivity activity;
    
    public InviteSubmitClickListener(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    public void onClick(final View v) {
        activity.sendInvites();
    }
}

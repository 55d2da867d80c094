/*
 * Click handler that closes the invite screen by calling finish() on the
 * InviteGroupMembersActivity it was built with.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteCloseClickListener implements View.OnClickListener
{
    final InviteGroupMembersActivity activity;
    
    public InviteCloseClickListener(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    public void onClick(final View v) {
        activity.finish();
    }
}

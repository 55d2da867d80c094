package app.chat;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteShowLoadingTask implements Runnable
{
    final InviteGroupMembersActivity activity;
    
    public InviteShowLoadingTask(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    /**
     * Shows the progress indicator (setLoading posts it); it keeps the activity reference until it runs.
     */
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }
}

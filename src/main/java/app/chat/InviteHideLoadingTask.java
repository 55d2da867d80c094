package app.chat;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteHideLoadingTask implements Runnable
{
    final InviteGroupMembersActivity activity;
    
    public InviteHideLoadingTask(final InviteGroupMembersActivity invitateActivity) {
        super();
        activity = invitateActivity;
    }
    
    /**
     * Hides the progress indicator (setLoading posts it); it keeps the activity reference until it runs.
     */
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}

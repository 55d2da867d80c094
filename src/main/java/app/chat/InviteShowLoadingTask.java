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
     * Runnable form of setLoading(true); it keeps the activity reference until it runs.
     */
    public void run() {
        activity.setLoading(true);
    }
}

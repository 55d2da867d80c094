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
     * Runnable form of setLoading(false); it keeps the activity reference until it runs.
     */
    public void run() {
        activity.setLoading(false);
    }
}

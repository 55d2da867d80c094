package app.chat;

import com.welvebex.welvebex.activities.GroupMembersActivity;

/**
 * Runnable that hides the progress indicator of GroupMembersActivity (showLoading posts it).
 */
public class GroupMembersLoadTask implements Runnable
{
    final GroupMembersActivity activity;

    public GroupMembersLoadTask(GroupMembersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.setSupportProgressBarIndeterminateVisibility(false);

    }
}

package app.chat;

import com.welvebex.welvebex.activities.GroupMembersActivity;

/**
 * Runnable that shows the progress indicator of GroupMembersActivity (showLoading posts it).
 */
public class GroupMembersShowTask implements Runnable
{
    final GroupMembersActivity activity;

    public GroupMembersShowTask(GroupMembersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.setSupportProgressBarIndeterminateVisibility(true);
    }
}

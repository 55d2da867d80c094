package app.chat;

import com.welvebex.welvebex.activities.GroupMembersActivity;

/**
 * Runnable that calls showLoading(true) on GroupMembersActivity.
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
        this.activity.showLoading(true);
    }
}

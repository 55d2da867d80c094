package app.chat;

import com.welvebex.welvebex.activities.GroupMembersActivity;

/**
 * Runnable that calls showLoading(false) on GroupMembersActivity.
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
        this.activity.showLoading(false);

    }
}

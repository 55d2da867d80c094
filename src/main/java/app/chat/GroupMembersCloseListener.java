/*
 * Click listener that ends its GroupMembersActivity by calling finish, so one tap on the bound
 * view closes that screen.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.GroupMembersActivity;

public class GroupMembersCloseListener implements View.OnClickListener
{
    final GroupMembersActivity activity;

    public GroupMembersCloseListener(GroupMembersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView)
    {
        this.activity.finish();
    }
}

/*
 * Click listener that closes its GroupChatActivity by calling finish, so any view using it acts as
 * a close button.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupChatCloseListener implements View.OnClickListener {
    final GroupChatActivity owner;

    public GroupChatCloseListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        this.owner.finish();
    }

}

/*
 * Click listener that opens GroupMembersActivity for the current group, passing its dialog id,
 * attachment list, static group name and comma-separated member id string.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.GroupMembersActivity;

public class GroupMembersClickListener implements View.OnClickListener {
    final GroupChatActivity owner;

    public GroupMembersClickListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        GroupMembersActivity.launch(this.owner, this.owner.dialogsId, this.owner.attachments, GroupChatActivity.groupName, this.owner.groupUserIds);
    }

}

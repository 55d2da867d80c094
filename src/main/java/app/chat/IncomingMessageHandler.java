/*
 * Takes the first Ticket of a result list as group details. It adds the Ticket to the chat
 * screen's attachments, reloads the members screen if that screen is active, and stores the group
 * in the chat database unless a group with that title already exists.
 */
package app.chat;

import android.database.Cursor;

import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.GroupMembersActivity;

import java.util.ArrayList;

public class IncomingMessageHandler implements ChatListCallback {
    final GroupChatActivity activity;

    public IncomingMessageHandler(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<Ticket> list) {
        // An empty list throws here, before any other step runs.
        activity.attachments.add(list.get(0));

        if (GroupMembersActivity.isActive()) {
            GroupMembersActivity gp = (GroupMembersActivity) GroupMembersActivity.getCurrentActivity();
            gp.loadMembers(activity.attachments);
        }

        String groupDescription = list.get(0).getDescription();
        String groupCategory = list.get(0).getCategory();

        Cursor cursor = activity.chatDatabase.findGroupByTitle(list.get(0).getTitle());
        // A count of zero means no stored group has this title; any match skips the insert.
        if (cursor.getCount() == 0) {
            activity.chatDatabase.insertGroupUserName(
                    activity.dialogsId,
                    list.get(0).getTitle(),
                    groupCategory, groupDescription);
        }
        cursor.close();
    }

    @Override
    public void onComplete() {

    }
}

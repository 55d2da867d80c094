/*
 * Confirms a delete or leave action for a GroupChatActivity, with the action string fixed at
 * construction choosing the branch. Delete clears the conversation locally without a service.
 * Leave needs a bound service: it drops the user from the member list, removes the conversation
 * from the database, notifies the remaining members through the service, refreshes the group
 * contacts list and closes the screen. With no bound service, any action other than delete shows a
 * no-connection dialog.
 */
package app.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

public class GroupLeaveDeleteListener implements DialogInterface.OnClickListener {
    final GroupChatActivity owner;
    private final String action;

    public GroupLeaveDeleteListener(final GroupChatActivity owner, final String action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Delete works offline: it clears stored and shown messages and closes the options drawer.
        if (this.action.equals("delete")) {
            // Clears the stored messages before emptying the shared adapter, so the list and the
            // database match.
            this.owner.chatDatabase.clearMessages(this.owner.dialogsId, true);
            this.owner.loadMoreButton.setVisibility(View.GONE);
            GroupChatActivity.messageAdapter.clear();
            GroupChatActivity.messageAdapter.notifyDataSetChanged();
            if (this.owner.drawer.isOpened()) {
                this.owner.drawer.close();
                this.owner.menuToggle.setChecked(false);
            }
            // Unchecked again even when the drawer was already closed.
            this.owner.menuToggle.setChecked(false);
        }
        else if (this.action.equals("leave") && MainActivity.getInstance().isServiceBound()) {
            App.getInstance().getOutgoingMessages().remove(this.owner.userSession.getUserId());
            // Removing the user first means the rebuilt id string lists only the remaining
            // members.
            this.owner.memberIds.remove(this.owner.userSession.getUserId());
            this.owner.chatDatabase.deleteConversation(this.owner.dialogsId);
            this.owner.chatDatabase.removeConversation(this.owner.dialogsId);
            // List.toString gives "[3, 7]"; trimming the first and last characters leaves "3, 7",
            // the comma-separated form that the receiver splits.
            this.owner.groupUserIds = this.owner.memberIds.toString();
            this.owner.groupUserIds = this.owner.groupUserIds.substring(1, this.owner.groupUserIds.length() - 1);
            if (MainActivity.getInstance().isServiceBound()) {
                MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithStamp(this.owner.groupUserIds,
                        this.owner.dialogsId, this.owner.userSession.getUserName(), this.owner.memberIdsJoined));
            }
            // The contacts list is told about this dialog id before finish closes the screen.
            GroupContactsFragment.getInstance().showMessage(this.owner.dialogsId);
            this.owner.finish();
        }
        else if (!MainActivity.getInstance().isServiceBound()) {
            final Dialog groupDialog = DialogUtils.createSingleButtonDialog(this.owner, R.string.error, R.string.nointernetconnection,
                    R.string.dlg_ok, new GroupErrorDialogListener(this));
            groupDialog.show();
            DialogUtils.applyDividerColor(this.owner, groupDialog);
        }
    }

}

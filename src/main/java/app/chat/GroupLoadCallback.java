/*
 * Receives the outcome of loading the group list for GroupContactsFragment. A result stores the
 * supplied adapter on the fragment and shows the share-search prompt when position is 1.
 * Completion shows a one-button no-connection error dialog.
 */
package app.chat;

import com.welvebex.welvebex.R;

import java.util.List;

class GroupLoadCallback implements MessageSyncCallback {
    final GroupContactsFragment owner;

    GroupLoadCallback(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onResult(ChatListAdapter adapter, List<ListItem> groups,
                         Integer position) {

        owner.adapter = adapter;
        if (position.intValue() == 1) {
            owner.showShareSearchPrompt();
        }
    }

    @Override
    public void onComplete() {

        // limitDialog must already be non-null here; a new dialog is built only when the current
        // one is hidden, so repeated failures don't stack dialogs.
        if (!owner.limitDialog.isShowing()) {
            owner.limitDialog = DialogUtils
                    .createSingleButtonDialog(owner.getActivity(), R.string.error,
                            R.string.nointernetconnection,
                            R.string.dlg_ok, new ErrorDialogListener(this));
            owner.limitDialog.show();
            DialogUtils.applyDividerColor(owner.getActivity(), owner.limitDialog);
        }
    }
}

/*
 * Handles the swipe-menu buttons on the group list. Button 0 outside search mode sets the pending
 * delete listener for that row and shows a delete-group confirmation dialog. Other buttons, and
 * any button in search mode, do nothing, and the method always returns false.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.R;

class SwipeDeleteListener implements IndexorSwipeListView.OnMenuItemClickListener {
    final GroupContactsFragment owner;

    SwipeDeleteListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                if (!owner.searchActive) {
                    owner.setPendingDeleteListener(position);
                    // The dialog reads the fragment's static pendingDeleteListener, so
                    // setPendingDeleteListener must run before this call for the dialog to target
                    // this row.
                    Dialog dlg = DialogUtils.createAlertDialog(
                            owner.getActivity(),
                            R.string.delete,
                            R.string.delete_group,
                            R.string.dlg_ok,
                            GroupContactsFragment.pendingDeleteListener,
                            GroupContactsFragment.confirmListener);
                    owner.setPendingDeleteListener(position);
                    dlg.show();
                    DialogUtils.applyDividerColor(owner.getActivity(), dlg);
                }
                break;

        }
        return false;
    }
}

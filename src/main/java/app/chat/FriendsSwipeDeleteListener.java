/*
 * Handles the swipe menu on a contact row. Only menu index 0 acts, and only outside search mode.
 * It records the row's position, the "actiondelete" action and the dialog id as the fragment's
 * pending click, then shows a delete confirmation that uses the fragment's shared static
 * listeners.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.R;

// Swipe action listener
class FriendsSwipeDeleteListener implements IndexorSwipeListView.OnMenuItemClickListener {
    final FriendsContactFragment fragment;

    FriendsSwipeDeleteListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        boolean handled = false;

        switch (index) {
            case 0:
                if (!fragment.isSearching) {
                    // The pending action is set before the dialog is built and again before it is
                    // shown, so the shared listeners hold this row when a button is pressed.
                    fragment.setPendingClickListener(position, "actiondelete", ((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
                    
                    Dialog dialog = DialogUtils.createAlertDialog(
                            fragment.getActivity(),
                            R.string.delete,
                            R.string.delete_user,
                            R.string.dlg_ok,
                            FriendsContactFragment.pendingPositiveListener,
                            FriendsContactFragment.pendingNegativeListener);
                    fragment.setPendingClickListener(position, "actiondelete", ((ChatGroup) fragment.adapter.getItem(position)).getDialogId());
                    dialog.show();
                    DialogUtils.applyDividerColor(fragment.getActivity(), dialog);
                }
                break;
            default:
                break;
        }

        // The handled flag is never set true, so this returns false for every menu index.
        return handled;
    }
}

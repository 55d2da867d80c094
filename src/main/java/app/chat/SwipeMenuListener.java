/*
 * Handles swipe-menu buttons on favorites. Button 0 asks for confirmation before removing the
 * contact at that position.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.R;

class SwipeMenuListener implements IndexorSwipeListView.OnMenuItemClickListener {
    final FavoritesFragment owner;

    SwipeMenuListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(int position,
                                   SwipeMenu menu, int index) {
        // Only button 0 is handled; other indexes fall through and return false.
        switch (index) {
            case 0:
                // RemoveFavoriteListener removes owner.contacts at this position. That list lines
                // up with the adapter only outside search mode.
                if (!owner.inSearch){
                    // This must run before the dialog is created so that onRemoveClick is set when
                    // passed in. Integer.parseInt throws if the dialog id is not numeric.
                    owner.prepareRemoveDialog(position, Integer.parseInt(((ChatGroup) owner.adapter.getItem(position)).getDialogId()));
                    Dialog mDialog = DialogUtils.createAlertDialog(owner.getActivity(), R.string.delete,
                            R.string.remove_user_from_favoutites, R.string.dlg_ok, FavoritesFragment.onRemoveClick, FavoritesFragment.onCancelClick);
                    // This replaces the static field again, but the dialog already holds the
                    // listener passed to it above.
                    owner.prepareRemoveDialog(position, Integer.parseInt(((ChatGroup) owner.adapter.getItem(position)).getDialogId()));
                    mDialog.show();
                    DialogUtils.applyDividerColor(owner.getActivity(), mDialog);
                }

               break;
        }
        return false;
    }
}

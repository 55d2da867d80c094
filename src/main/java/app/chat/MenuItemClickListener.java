/*
 * Handles swipe-menu taps on the contact list. Index 0 opens a delete confirmation for the tapped
 * row, but only outside search mode. Every other index is ignored, and false is returned in all
 * cases.
 */
package app.chat;

import android.app.Dialog;

import com.welvebex.contact.widget.IndexorSwipeListView;
import com.welvebex.welvebex.R;

class MenuItemClickListener implements IndexorSwipeListView.OnMenuItemClickListener {
	final ContactSearchFragment owner;

	MenuItemClickListener(final ContactSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			if (!owner.searchMode) {
				// The static listener must be set before createAlertDialog reads it, so the dialog
				// deletes this position.
				owner.setDeleteListener(position);
				Dialog deleteDialog = DialogUtils.createAlertDialog(owner.getActivity(),
						R.string.delete, R.string.delete_user,
						R.string.dlg_ok, ContactSearchFragment.deleteListener, ContactSearchFragment.deleteCancelListener);
				owner.setDeleteListener(position);
				deleteDialog.show();
				DialogUtils.applyDividerColor(owner.getActivity(),
						deleteDialog);


			}
			break;
		}
		return false;
	}

}

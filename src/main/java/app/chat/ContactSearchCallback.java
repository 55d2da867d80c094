/*
 * Receives the outcome of a contact search task for a ContactSearchFragment. It swaps in the
 * adapter that the task built and offers the share dialog when Total is 1. On completion, it shows
 * a no-connection error dialog unless the owner's loadingDialog is already showing.
 */
package app.chat;

import com.welvebex.welvebex.R;

import java.util.List;

class ContactSearchCallback implements MessageSyncCallback {
	final ContactSearchFragment owner;

	ContactSearchCallback(final ContactSearchFragment owner) {
		this.owner = owner;

	}

	@Override
	public void onResult(ChatListAdapter adapter, List<ListItem> result,
			Integer Total) {
		owner.contactAdapter = adapter;
	
		if (Total == 1) {
			owner.showShareDialog();

		}
	}

	@Override
	public void onComplete() {
		// The showing check keeps a second dialog from stacking over a visible one; the new dialog
		// then replaces the owner's loadingDialog reference.
		if (!owner.loadingDialog.isShowing()) {

			owner.loadingDialog = DialogUtils.createSingleButtonDialog(
					owner.getActivity(), R.string.error,
					R.string.nointernetconnection, R.string.dlg_ok,
					new ContactSearchErrorDialogListener(this));
			owner.loadingDialog.show();
			DialogUtils.applyDividerColor(owner.getActivity(),
					owner.loadingDialog);
		}
	}

}

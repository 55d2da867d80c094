/*
 * Handles SearchListTask's results for FavoritesFragment. It adopts the search adapter, offers the
 * share dialog when the reported number is 1, and shows a no-connection error dialog on
 * completion.
 */
package app.chat;

import com.welvebex.welvebex.R;

import java.util.List;

class FavoritesSearchListener implements MessageSyncCallback {
    final FavoritesFragment owner;

    FavoritesSearchListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ChatListAdapter adapter, List<ListItem> items, Integer num) {
        // Later lookups such as SwipeMenuListener's getItem then read from the search adapter.
        owner.adapter = adapter;
        // num is unboxed here, so a null Integer would throw.
        if (num == 1)
            owner.showShareDialog();
    }

    @Override
    public void onComplete() {
        // The error dialog is created and shown only when the current dialog is not showing, so
        // two dialogs never stack. It also replaces owner.dialog.
        if (!owner.dialog.isShowing()) {
            owner.dialog = DialogUtils
                    .createSingleButtonDialog(owner.getActivity(),
                            R.string.error, R.string.nointernetconnection,
                            R.string.dlg_ok, new NoInternetDialogListener(this));
            owner.dialog.show();
            DialogUtils.applyDividerColor(owner.getActivity(), owner.dialog);
        }
    }
}

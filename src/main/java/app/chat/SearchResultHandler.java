/*
 * Callback passed to SearchListTask. onComplete shows a no-connection error dialog unless a dialog
 * is already showing, replacing the fragment's dialog field. onResult installs the returned
 * adapter and offers the share prompt when status is 1.
 */
package app.chat;

import java.util.List;

class SearchResultHandler
	implements MessageSyncCallback
{
	final FriendsContactFragment fragment;

	SearchResultHandler(FriendsContactFragment friendsFragment)
	{
		fragment = friendsFragment;
	}

	@Override
	public void onComplete()
	{
		if (!fragment.dialog.isShowing())
		{
			fragment.dialog = DialogUtils.createSingleButtonDialog(fragment.getActivity(), com.welvebex.welvebex.R.string.error, com.welvebex.welvebex.R.string.nointernetconnection, com.welvebex.welvebex.R.string.dlg_ok, new NoopDialogListener(this));
			fragment.dialog.show();
			DialogUtils.applyDividerColor(fragment.getActivity(), fragment.dialog);
		}
	}

	@Override
	public void onResult(ChatListAdapter resultAdapter, List<ListItem> items, Integer status)
	{
		fragment.adapter = resultAdapter;
		if (status.intValue() == 1)
		{
			fragment.showSharePrompt();
		}
	}
}

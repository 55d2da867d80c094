/*
 * Toggles a friend's selection in the new-group member list and keeps selectedIds, selectedCount
 * and the members header in step. Pinned rows cannot be toggled, and no more than 30 members can
 * be selected.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.R;

class GroupMemberToggleClickListener implements AdapterView.OnItemClickListener {

	final GroupMembersFragment fragment;

	GroupMemberToggleClickListener(GroupMembersFragment groupMembersFragment) {
		fragment = groupMembersFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView,
			View view, int position,
			long id) {
		AppUtils.hideKeyboard(fragment.getActivity(), fragment.groupNameInput);
		Notice notice = fragment.friendsAdapter.getItem(position);
		if (!notice.getPinned()) {
			// busy holds the row's current enabled state, which decides between deselecting and
			// selecting.
			fragment.busy = notice.getEnabled();
			if (fragment.busy) {
				notice.setEnabled(Boolean.valueOf(false));
				fragment.selectedIds.remove(String.valueOf(notice.getLevel()));
			} else if (fragment.selectedCount < 30) {
				notice.setEnabled(Boolean.valueOf(true));
				fragment.selectedIds.add(String.valueOf(notice.getLevel()));
			} else {
				DialogUtils.showShortToast(fragment.getActivity(), fragment
						.getActivity().getResources()
						.getString(R.string.only_thirty_group_member));
			}
			fragment.friendsAdapter.notifyDataSetChanged();
			// At zero the header shows the plain members label; otherwise the label is followed by
			// the count, e.g. "(3)".
			fragment.selectedCount = fragment.selectedIds.size();
			if (fragment.selectedCount == 0)
				fragment.membersText.setText(fragment.getResources().getString(
						R.string.key_members));
			else
				fragment.membersText.setText(new StringBuilder().append(
						fragment.getResources().getString(R.string.key_members))
						.append("(").append(fragment.selectedCount).append(")")
						.toString());
		}
	}
}

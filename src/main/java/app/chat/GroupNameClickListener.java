/*
 * Hides the soft keyboard from the group name input when the bound view is clicked.
 */
package app.chat;

import android.view.View;

class GroupNameClickListener implements View.OnClickListener {

	final GroupMembersFragment fragment;

	GroupNameClickListener(GroupMembersFragment groupMembersFragment) {
		fragment = groupMembersFragment;
	}

	@Override
	public void onClick(View view) {
		AppUtils.hideKeyboard(fragment.getActivity(), fragment.groupNameInput);
	}
}

/*
 * When the back key is released (action 1 is ACTION_UP, key 4 is KEYCODE_BACK), pops the fragment
 * back stack, refreshes MainActivity's listener and consumes the event; all other key events pass
 * through.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class GroupMembersBackKeyListener implements View.OnKeyListener {

	final GroupMembersFragment fragment;

	GroupMembersBackKeyListener(GroupMembersFragment groupMembersFragment) {
		fragment = groupMembersFragment;
	}

	@Override
	public boolean onKey(View view, int keyCode,
			KeyEvent event) {
		if ((event.getAction() == 1)
				&& (keyCode == 4)) {
			fragment.getActivity().getSupportFragmentManager().popBackStack();
			((MainActivity) fragment.getActivity()).refreshListener();
			return true;
		}
		return false;
	}
}

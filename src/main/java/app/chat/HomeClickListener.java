/*
 * Home button on the group members screen: it pops the fragment back stack, then has the activity,
 * cast to MainActivity, refresh its listener.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.MainActivity;

class HomeClickListener implements View.OnClickListener {

    HomeClickListener(GroupMembersFragment fragment) {
        this.owner = fragment;
    }
    final GroupMembersFragment owner;
    @Override
    public void onClick(View v) {
        owner.getActivity().getSupportFragmentManager().popBackStack();
        ((MainActivity) owner.getActivity()).refreshListener();

    }

}

package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class MainActivityCallback implements NavigationCallback {
    final GroupContactsFragment owner;

    MainActivityCallback(GroupContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onCancel() {

    }

    /**
     * The error path registers the current fragment as the activity's listener, then opens
     * GroupMembersFragment.
     */
    @Override
    public void onError() {

        ((MainActivity) owner.getActivity()).setListener((Refreshable) GroupContactsFragment.currentInstance);
        MainActivity.showFragment(new GroupMembersFragment(), true);
    }
}

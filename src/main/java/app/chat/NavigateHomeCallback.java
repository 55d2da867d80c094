/*
 * On done, leaves the other-user profile screen by popping the back stack and refreshing the main
 * activity's listener; cancel and error do nothing.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

class NavigateHomeCallback implements NavigationCallback {

    NavigateHomeCallback(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onDone() {
        // If the fragment is detached, getActivity() returns null; the resulting exception is
        // swallowed, so this callback never throws.
        try {
            owner.getActivity().getSupportFragmentManager().popBackStack();
            ((MainActivity) owner.getActivity()).refreshListener();
        } catch (Exception ex) {
        }

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }
}

/*
 * Cancel button of the group photo popup: it dismisses the popup if it is open and clears the
 * fragment's reference, so later checks see no popup.
 */
package app.chat;

import android.view.View;

class GroupPhotoCancelClickListener implements View.OnClickListener {

    GroupPhotoCancelClickListener(GroupMembersFragment fragment) {
        this.owner = fragment;
    }
    final GroupMembersFragment owner;

    @Override
    public void onClick(View v) {
        if (owner.photoPopup != null) {
            owner.photoPopup.dismiss();
            owner.photoPopup = null;
        }

    }

}

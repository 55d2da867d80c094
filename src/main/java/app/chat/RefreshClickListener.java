/*
 * Click handler for the group members screen that only triggers the fragment's validate-and-create
 * step.
 */
package app.chat;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    RefreshClickListener(GroupMembersFragment fragment) {
        this.owner = fragment;
    }
    final GroupMembersFragment owner;
    @Override
    public void onClick(View v) {

        owner.validateAndCreate();
    }

}

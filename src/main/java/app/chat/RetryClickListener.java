/*
 * Dialog button handler that has the other-user profile fragment send its friend request, whatever
 * button index arrives.
 */
package app.chat;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    RetryClickListener(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.sendFriendRequest();

    }

}

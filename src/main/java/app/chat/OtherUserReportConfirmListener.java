/*
 * Confirm button of the report dialog: a click has the other-user profile fragment send the abuse
 * report, whichever button index is passed.
 */
package app.chat;

import android.content.DialogInterface;

class OtherUserReportConfirmListener implements DialogInterface.OnClickListener {

    OtherUserReportConfirmListener(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.reportAbuse();

    }

}

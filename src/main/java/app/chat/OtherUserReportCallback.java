/*
 * Reports the outcome of an abuse report: onResult shows a success dialog with the received
 * message, onComplete shows an error dialog, and object results are ignored.
 */
package app.chat;

import com.welvebex.welvebex.R;

class OtherUserReportCallback implements ObjectCallback {

    OtherUserReportCallback(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onComplete() {
        owner.showInfoDialog(owner.getResources().getString(
                R.string.error), owner.getResources().getString(
                R.string.error_repoting));
    }

    @Override
    public void onResult(String response) {
        owner.showInfoDialog(owner.getResources().getString(
                R.string.success), owner
                .getResources().getString(R.string.report_receive));
    }

    @Override
    public void onObjectResult(Object result) {

    }
}

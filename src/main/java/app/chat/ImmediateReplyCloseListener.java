/*
 * Click listener that finishes its ImmediateReplyPopup, closing the popup whenever the bound view
 * is tapped.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

public class ImmediateReplyCloseListener implements View.OnClickListener {
    final ImmediateReplyPopup owner;

    public ImmediateReplyCloseListener(final ImmediateReplyPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        this.owner.finish();
    }

}

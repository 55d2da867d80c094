package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** A tap on the reply box keeps the popup open: the auto-close is cancelled. */
public class EditTextClickListener implements View.OnClickListener {

  final ImmediateReplyPopup popup;

  public EditTextClickListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onClick(View v) {
    ImmediateReplyPopup.getHandler(popup).removeCallbacks(ImmediateReplyPopup.getAutoCloseTask(popup));
  }
}

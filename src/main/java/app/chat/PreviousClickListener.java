package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** Shows the previous message in the popup. */
public class PreviousClickListener implements View.OnClickListener {

  final ImmediateReplyPopup popup;

  public PreviousClickListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onClick(View v) {
    popup.messagePager.setCurrentItem(popup.messagePager.getCurrentItem() - 1);
  }
}

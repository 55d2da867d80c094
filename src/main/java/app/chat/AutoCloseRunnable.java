package app.chat;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** Closes the quick-reply popup when nobody has touched it since it opened (5 s). */
public class AutoCloseRunnable implements Runnable {

  final ImmediateReplyPopup popup;

  public AutoCloseRunnable(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void run() {
    popup.finish();
  }
}

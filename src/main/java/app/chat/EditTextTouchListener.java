package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** A touch on the reply box keeps the popup open; the touch goes on to the box. */
public class EditTextTouchListener implements View.OnTouchListener {

  final ImmediateReplyPopup popup;

  public EditTextTouchListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    ImmediateReplyPopup.getHandler(popup).removeCallbacks(ImmediateReplyPopup.getAutoCloseTask(popup));
    return false;
  }
}

package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** Typing a reply keeps the popup open. */
public class TextWatcherListener implements TextWatcher {

  final ImmediateReplyPopup popup;

  public TextWatcherListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    ImmediateReplyPopup.getHandler(popup).removeCallbacks(ImmediateReplyPopup.getAutoCloseTask(popup));
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}

package app.chat;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** Opens the soft keyboard on the focused reply box. */
public class FocusRunnable implements Runnable {

  final ImmediateReplyPopup popup;
  final EditText editText;

  public FocusRunnable(ImmediateReplyPopup popup, EditText editText) {
    this.popup = popup;
    this.editText = editText;
  }

  @Override
  public void run() {
    InputMethodManager imm = (InputMethodManager) popup.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }
}

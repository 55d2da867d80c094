package app.chat;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/** The smiley panel sits over the keyboard: when the keyboard goes, the panel goes too. */
public class KeyboardListener implements EmojiPopup.KeyboardCallback {

  final ImmediateReplyPopup popup;

  public KeyboardListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onKeyboardShown(int keyboardHeight) {
  }

  @Override
  public void onKeyboardHidden() {
    popup.emojiconPopup.dismiss();
  }
}

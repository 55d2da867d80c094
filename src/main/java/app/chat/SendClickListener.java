package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Send button of the one-to-one screen. Blank input sends nothing. A tag on the button (set by
 * menu_edit) is the id of the message being edited; no tag means a new message with a new id.
 */
public class SendClickListener implements View.OnClickListener {
    final OneToOneChatActivity activity;

    public SendClickListener(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String message = activity.messageInput.getText().toString().trim();
        if (message.length() == 0)
            return;
        if (v.getTag() != null) {
            // Edit marker set, delete marker clear: TextRow shows it as edited.
            activity.sendNewMessage(message, OneToOneChatActivity.currentUserId, v.getTag().toString(),
                    ChatDateUtils.currentDateTime(), OneToOneChatActivity.FLAG_SET, OneToOneChatActivity.FLAG_CLEAR);
        } else {
            activity.sendNewMessage(message, OneToOneChatActivity.currentUserId, AppUtils.randomShortId(),
                    ChatDateUtils.currentDateTime(), OneToOneChatActivity.FLAG_CLEAR, OneToOneChatActivity.FLAG_CLEAR);
        }
        activity.messageInput.setText("");
    }
}

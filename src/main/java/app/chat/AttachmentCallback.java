package app.chat;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class AttachmentCallback implements EmojiPopup.KeyboardCallback {
    final OneToOneChatActivity activity;

    public AttachmentCallback(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardShown(int height) {
    }

    @Override
    public void onKeyboardHidden() {
        // When the keyboard hides, an open attachment popup closes and the button's "Attachment"
        // tag and icon are restored, keeping them in step.
        if(this.activity.attachPopup.isShowing()) {
            this.activity.attachPopup.dismiss();
            this.activity.attachButton.setTag("Attachment");
            this.activity.attachButton.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_action_att));
        }

    }
}

package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Retry button of a sent picture whose upload failed: uploads it again the way the screen's
 * resend menu does. Acts only while the view still belongs to the position bound.
 */
class SenderImageUploadClickListener implements View.OnClickListener {
    final SenderImageItem owner;
    private final int position;

    SenderImageUploadClickListener(SenderImageItem owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (position == Integer.parseInt(view.getTag().toString())) {
            ((OneToOneChatActivity) OneToOneChatActivity.getCurrentActivity()).resendMessage(
                    String.valueOf(OneToOneChatActivity.currentUserId), owner.getOwnerId(), owner);
        }
    }
}

package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupOptionsClickListener implements View.OnClickListener {
    final GroupChatActivity owner;

    public GroupOptionsClickListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        // The keyboard is hidden on every tap, and each tap opens or closes the options drawer.
        GroupChatActivity.hideKeyboardStatic(this.owner);
        if (!this.owner.drawer.isOpened()) {
            this.owner.drawer.open();
        }
        else {
            this.owner.drawer.close();
        }
    }

}

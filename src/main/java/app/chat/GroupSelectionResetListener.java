package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupSelectionResetListener implements DialogInterface.OnClickListener {
    final GroupChatActivity owner;

    public GroupSelectionResetListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Acts only while the options drawer is open; closing it also unchecks its toggle.
        if (this.owner.drawer.isOpened()) {
            this.owner.drawer.close();
            this.owner.menuToggle.setChecked(false);
        }
    }

}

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
        // Acts only while selection is on; turning it off also unchecks the selection checkbox.
        if (this.owner.drawer.isSelectionActive()) {
            this.owner.drawer.deactivateSelection();
            this.owner.selectionCheckBox.setChecked(false);
        }
    }

}

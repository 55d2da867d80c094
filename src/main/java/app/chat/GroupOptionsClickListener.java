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
        // The keyboard is hidden on every tap, and each tap toggles selection mode on or off.
        GroupChatActivity.hideKeyboard(this.owner);
        if (!this.owner.drawer.isSelectionActive()) {
            this.owner.drawer.activateSelection();
        }
        else {
            this.owner.drawer.deactivateSelection();
        }
    }

}

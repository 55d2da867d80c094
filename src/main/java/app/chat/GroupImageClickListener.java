/*
 * Handles taps on the group image. It records the image type as pending, then opens a photo picker
 * only when the current user owns the group; anyone else gets a short toast.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupImageClickListener implements View.OnClickListener {
    final GroupChatActivity owner;

    public GroupImageClickListener(final GroupChatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        // pendingType is set before the ownership check, so it changes even when no picker is
        // shown.
        this.owner.pendingType = this.owner.imageType;
        if (this.owner.ownerId.equals(this.owner.userSession.getUserId())) {
            this.owner.photoPicker = new PhotoPickerPopup(this.owner, this.owner.messageInput, 8, new GroupImageCallback(this));
        }
        else {
            DialogUtils.showShortToast(App.getInstance(), this.owner.getResources().getString(R.string.groupimage_upload_instruction));
        }
    }

}

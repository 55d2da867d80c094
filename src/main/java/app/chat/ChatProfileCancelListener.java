package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ChatProfileCancelListener implements DialogInterface.OnClickListener {
    final ChatProfileView owner;

    public ChatProfileCancelListener(final ChatProfileView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Nothing on the profile view changes; the owner is held but never read here.
        dialog.cancel();
    }

}

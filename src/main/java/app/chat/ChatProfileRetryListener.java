/*
 * Dialog button listener that retries by calling sendFriendRequest on its ChatProfileView; it does
 * not cancel or dismiss the dialog itself.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ChatProfileRetryListener implements DialogInterface.OnClickListener {
    final ChatProfileView owner;

    public ChatProfileRetryListener(final ChatProfileView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.sendFriendRequest();
    }

}

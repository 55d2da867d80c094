package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final OneToOneChatActivity activity;
    public ChatDialogClickListener(OneToOneChatActivity activity) {
        super();
        this.activity = activity;
    }
    /**
     * Every button press is ignored, and which is never checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

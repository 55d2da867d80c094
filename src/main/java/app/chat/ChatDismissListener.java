package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

public class ChatDismissListener implements android.content.DialogInterface.OnDismissListener {


    final OneToOneChatActivity activity;
    public ChatDismissListener(OneToOneChatActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal of the dialog stops the chat helper's sound, so playback does not outlast
        // the dialog.
        App.getInstance().getChatHelper().stopSound();
    }

}

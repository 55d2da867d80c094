/*
 * Dialog button handler that closes its dialog by cancelling it, whatever button index arrives; it
 * keeps the profile screen it was built with.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ChatProfileView;

public class CancelClickListener implements DialogInterface.OnClickListener {
    final ChatProfileView view;

    public CancelClickListener(ChatProfileView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

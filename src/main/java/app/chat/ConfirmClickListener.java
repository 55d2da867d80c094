/*
 * Dialog button handler that calls reportAbuse on the profile screen passed to its constructor for
 * any press, whatever button index arrives.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ChatProfileView;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ChatProfileView view;

    public ConfirmClickListener(ChatProfileView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.reportAbuse();
    }
}

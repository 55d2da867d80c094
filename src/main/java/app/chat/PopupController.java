package app.chat;

import android.app.Activity;
import android.widget.PopupWindow;

/** Shows a popup over an activity unless it was dismissed (used by CheckDismissTask). */
abstract class PopupController {
    final Activity activity;
    boolean dismissed;
    PopupWindow popup;

    PopupController(Activity activity) {
        this.activity = activity;
    }

    abstract void showPopup();
}

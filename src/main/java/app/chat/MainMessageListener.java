/*
 * Registration callback tied to the main activity; its onText is empty, so any text delivered to
 * it is discarded.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

public class MainMessageListener implements GcmRegistrationCallback {
    public MainMessageListener(MainActivity activity) {

        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onText(String num) {

    }

}

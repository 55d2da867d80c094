/*
 * Runnable that moves onto the phone-number activity's UI thread and starts a CountdownTick there,
 * which then reposts itself about once a second.
 */
package app.chat;

import com.welvebex.welvebex.activities.PhoneNumberActivity;

public class CountdownPoster implements Runnable {

    final PhoneNumberActivity activity;

    public CountdownPoster(PhoneNumberActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        activity.runOnUiThread(new CountdownTick(this));

    }
}

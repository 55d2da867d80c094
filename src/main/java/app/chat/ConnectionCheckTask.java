/*
 * Runnable that, each time it runs, asks its MainActivity to send message code 1000 with the text
 * "checkconn" through sendToService.
 */
package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

public class ConnectionCheckTask implements Runnable {
    final MainActivity activity;

    public ConnectionCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.sendToService(1000, "checkconn");
    }
}

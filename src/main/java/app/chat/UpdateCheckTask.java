package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

/**
 * MainActivity's deferred stop-check: once online it sends the check with the stored api id (as
 * MainActivity.onCreate does when online), else it waits another minute.
 */
public class UpdateCheckTask implements Runnable {

  final MainActivity activity;

  public UpdateCheckTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          activity.nw = new NetworkChecker(activity);
          activity.connected = activity.nw.isConnected();
          if (activity.connected)
            activity.new LogoutTask(activity).execute(new String[] { MainActivity.prefs.getTableKeyA() });
          else
            activity.scheduleUpdateCheck();
        } catch (Exception e) {
        }
      }
    });
  }
}

/* Stand-in for the analytics screen watcher (Play Services analytics, which can't be had): it records nothing. */
package app.chat;

import android.app.Activity;
import android.content.Context;

public class ActivityWatcher {

  private static final ActivityWatcher INSTANCE = new ActivityWatcher();

  public static ActivityWatcher getInstance(Context context) {
    return INSTANCE;
  }

  public void unregister(Activity activity) {
  }
}

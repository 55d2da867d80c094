package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

/** Takes the SIM's network code (MNC) that DeviceUtils.reportMccMnc reports into the version check. */
public class ReportMncCallback implements ToggleCallback {

  final MainActivity.VersionCheckTask task;

  public ReportMncCallback(MainActivity.VersionCheckTask task) {
    this.task = task;
  }

  @Override
  public void onToggle(int index, boolean on) {
    task.phone = String.valueOf(index);
  }
}

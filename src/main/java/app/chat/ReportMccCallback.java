package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

/** Takes the SIM's country code (MCC) that DeviceUtils.reportMccMnc reports into the version check. */
public class ReportMccCallback implements ToggleCallback {

  final MainActivity.VersionCheckTask task;

  public ReportMccCallback(MainActivity.VersionCheckTask task) {
    this.task = task;
  }

  @Override
  public void onToggle(int index, boolean on) {
    task.deviceId = String.valueOf(index);
  }
}

package app.chat;

import android.os.SystemClock;

import com.welvebex.welvebex.activities.VoiceCallActivity;

public class CallTimerTask implements Runnable {

    final VoiceCallActivity activity;

    public CallTimerTask(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.timerStarted = true;
            // Elapsed time counts from acceptance plus any paused time. For example, 125,000 ms
            // becomes 2 in callState and 5 in unusedCounter.
            activity.timerStartOffset = SystemClock.uptimeMillis() - activity.callStartTime;
            activity.timerLastOffset = activity.timerPauseOffset + activity.timerStartOffset;
            activity.unusedCounter = (int) (activity.timerLastOffset / 1000);
            activity.callState = activity.unusedCounter / 60;
            activity.unusedCounter = activity.unusedCounter % 60;
            activity.runOnUiThread(new CallTimerUiUpdate(this));
            // Reposting once a second keeps the clock ticking until it is removed. A thrown
            // exception skips the repost and ends it.
            VoiceCallActivity.getUiHandler().postDelayed(this, 1000);
        } catch (Exception e) {

        }
    }
}

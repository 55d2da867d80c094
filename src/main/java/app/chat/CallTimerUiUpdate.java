/*
 * Applies one timer tick on the UI thread. It hides both connecting indicators and writes
 * callState as minutes and unusedCounter as zero-padded seconds to the voice and video labels, so
 * 125 s elapsed shows as 2:05.
 */
package app.chat;

import android.view.View;

class CallTimerUiUpdate implements Runnable {

    final CallTimerTask task;

    CallTimerUiUpdate(CallTimerTask timerTask) {
        this.task = timerTask;
    }

    public void run() {
        task.activity.connectingVoice.setVisibility(View.GONE);
        task.activity.connectingVideo.setVisibility(View.GONE);
        task.activity.timerVoiceText.setText(task.activity.callState + ":" + String.format("%02d", task.activity.unusedCounter));
        task.activity.videoTimerText.setText(task.activity.callState + ":" + String.format("%02d", task.activity.unusedCounter));
    }
}

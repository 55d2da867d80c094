/*
 * Click handler for hanging up. It first removes the pending missed-call task from the main
 * handler so that task cannot fire later, then reports the call status, ends the call and stops
 * the ringtone.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.VoiceCallActivity;

public class EndCallClickListener implements View.OnClickListener {

    final VoiceCallActivity activity;

    public EndCallClickListener(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VoiceCallActivity.getMainHandler(activity).removeCallbacks(VoiceCallActivity.getMissedCallTask(activity));
        activity.reportCallStatus();
        VoiceCallActivity.endCallFor(activity);
        VoiceCallActivity.stopRingtoneFor(activity);
    }
}

package app.chat;

import android.os.SystemClock;
import android.view.View;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

class CountdownTick implements Runnable {

    final CountdownPoster outer;

    CountdownTick(CountdownPoster poster) {

        this.outer = poster;
    }

    @Override
    public void run() {

        outer.activity.pendingTimeout = SystemClock.uptimeMillis() - PhoneNumberActivity.getStartTime(outer
                .activity);
        outer.activity.ticksRemaining = outer.activity.retryInterval + outer
                .activity.pendingTimeout;
        int minutes = (int) (outer.activity.ticksRemaining / 1000) / 60;
        int seconds = (int) (outer.activity.ticksRemaining / 1000) % 60;
        int milliseconds = (int) (outer.activity.ticksRemaining % 1000);
        PhoneNumberActivity.getHandler(outer.activity)
                .postDelayed(this, 0);

        if (minutes == 2) {
            outer.activity.generatedCode = outer.activity.generateCode();
            PhoneNumberActivity.getHandler(outer.activity)
                    .removeCallbacks(PhoneNumberActivity.getTimerTask(outer.activity));
            outer.activity.getCodeButton.setText(outer.activity.getResources()
                    .getString(R.string.resend));
            outer.activity.label.setVisibility(View.GONE);
            outer.activity.phoneNumberField.setEnabled(true);

        }

    }
}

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

    // Ticks once a second (a zero delay kept the UI thread busy); the tick itself is what is
    // reposted, so it is what the two-minute branch removes to stop the countdown.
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
                .postDelayed(this, 1000);

        if (minutes == 2) {
            outer.activity.generatedCode = outer.activity.generateCode();
            PhoneNumberActivity.getHandler(outer.activity)
                    .removeCallbacks(this);
            outer.activity.getCodeButton.setText(outer.activity.getResources()
                    .getString(R.string.resend));
            outer.activity.label.setVisibility(View.GONE);
            outer.activity.phoneNumberField.setEnabled(true);

        }

    }
}

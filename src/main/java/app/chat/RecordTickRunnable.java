package app.chat;

import android.os.SystemClock;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/** Voice-record timer of the one-to-one screen (twin of GroupClockRunnable): shows m:ss. */
public class RecordTickRunnable implements Runnable {
    @Override
    public void run() {
        try {
            OneToOneChatActivity.elapsedTime = SystemClock.uptimeMillis() - OneToOneChatActivity.getRecordStartTime();
            OneToOneChatActivity.recordLastOffset = OneToOneChatActivity.recordTickOffset + OneToOneChatActivity.elapsedTime;
            final int seconds = (int) (OneToOneChatActivity.recordLastOffset / 1000L);
            OneToOneChatActivity.getTimerView().setText(seconds / 60 + ":" + String.format("%02d", seconds % 60));
            OneToOneChatActivity.getRecordHandler().postDelayed(this, 1000L);
        } catch (Exception e) {
        }
    }
}

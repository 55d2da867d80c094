/*
 * Drives the recording timer on GroupChatActivity. The time since the recording start plus earlier
 * accumulated time is shown as minutes and zero-padded seconds, and then the runnable posts itself
 * again on the timer handler.
 */
package app.chat;

import android.os.SystemClock;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class GroupClockRunnable implements Runnable {
    @Override
    public void run() {
        try {
            GroupChatActivity.elapsedMillis = SystemClock.uptimeMillis() - GroupChatActivity.getRecordStartTime();
            GroupChatActivity.pausedMillis = GroupChatActivity.accumulatedMillis + GroupChatActivity.elapsedMillis;
            final int seconds = (int) (GroupChatActivity.pausedMillis / 1000L);
            final int minutes = seconds / 60;
            // For example, 125000 ms gives 125 s, which is shown as 2:05.
            final int off = seconds % 60;
            GroupChatActivity.getTimerView().setText(minutes + ":" + String.format("%02d", off));
            GroupChatActivity.getTimerHandler().postDelayed(this, 0L);
        } catch (Exception e) {
        }
    }

}

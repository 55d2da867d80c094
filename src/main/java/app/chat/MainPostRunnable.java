/*
 * Runs on the main activity's handler each time MainTimerTask fires. When the service is bound, it
 * compares the stored last date with one decoded value and the last user id with another. If the
 * date matches and the user id differs, it shows a chat alert for that user. It then overwrites
 * the date, notified, user id and flagged preferences with the second value. Every bound check
 * ends with stopPolling, whether or not an alert was shown.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;

class MainPostRunnable implements Runnable {

    final MainTimerTask timer;

    MainPostRunnable(MainTimerTask task) {

        this.timer = task;
    }

    @Override
    public void run() {

        // Nothing happens while the service is unbound, so the check simply waits for a later
        // timer run.
        if (timer.activity.isServiceBound()) {
            if (MainActivity.prefs.getLastDate()
                    .equals(decode(0, 0, (short) 0).intern())) {
                if (!MainActivity.prefs.getLastUserId()
                        .equals(decode(0, 1, (short) 0).intern())) {
                    // Must come before the resets below, since it reads the last user id that they
                    // overwrite.
                    App.getInstance()
                            .showChatAlert(MainActivity.prefs.getLastUserId());
                    MainActivity.prefs.setLastDate(
                            decode(0, 1, (short) 0).intern());
                    MainActivity.prefs.setNotified(
                            decode(0, 1, (short) 0).intern());
                    MainActivity.prefs.setLastUserId(
                            decode(0, 1, (short) 0).intern());
                    MainActivity.prefs.setFlagged(
                            decode(0, 1, (short) 0).intern());
                }

            }

            // Runs for every bound check, alert or not.
            timer.activity.stopPolling();

        }

    }

    private static final byte[] key = {117, -121, -9, -85};
    private static int seed = 206;

    // Rebuilds a string constant from the key table.
    private static String decode(int indexFactor, int valueOffset, short lengthFactor) {
        byte[] data = key;
        int index = indexFactor * 4 + 4;
        int value = 49 - valueOffset;
        // lengthFactor 0 in all calls gives length 1, so one byte is stored and the loop returns
        // before reading key.
        int length = lengthFactor * 4 + 1;
        int pos = -1;
        final byte[] result = new byte[length];
        int last = length - 1;

        if (data == null) {
            int previousIndex = index;
            index++;
            value = previousIndex + last;
        }

        while (true) {

            pos++;
            result[pos] = (byte) value;

            if (pos == last) {
                return new String(result, 0);
            }

            byte step = data[index];
            index++;
            // Unlike the delete listeners' decoders, this one adds key bytes to the running value.
            value += step;

        }

    }

}

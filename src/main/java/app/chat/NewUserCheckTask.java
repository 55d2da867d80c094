/*
 * Decides whether a contact load should run. It marks the user as new when the stored user key is
 * missing or differs from a decoded value. Only when the key is missing does it check
 * connectivity, then either start App's ContactLoaderTask with that flag or have the activity
 * schedule a retry. Any exception also schedules a retry.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;

public class NewUserCheckTask implements Runnable {
    final MainActivity activity;
    private static int seed;
    static {
        NewUserCheckTask.seed = 92;
    }

    public NewUserCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String snewuser = "";
            // When the key is null, this first test sets the flag, so the load started below
            // always receives "isnewuser".
            if(MainActivity.prefs.getUserKey() == null)
                snewuser = "isnewuser";
            else if(!MainActivity.prefs.getUserKey().equals(decodeString((byte)0, (byte)0, 0).intern()))
                snewuser = "isnewuser";
            if(MainActivity.prefs.getUserKey() == null) {
                this.activity.nw = new NetworkChecker(App.getAppContext());
                // The checker and its result are stored on the activity's nw and connected fields,
                // not in locals.
                this.activity.connected = this.activity.nw.isConnected();
                if(this.activity.connected) {
                   App.getInstance().new ContactLoaderTask(snewuser).execute(new String[0]);
                }
                else {
                    this.activity.scheduleRetry();
                }
            }
        }
        catch(Exception e) {
            this.activity.scheduleRetry();
        }
    }
    /**
     * Output length is 1 - 4*b2 and the first byte is 49 - 3*i; i2 starts at 3 - 4*b and is
     * incremented before each read. The call in run passes b2 of 0, so it yields a one-byte string
     * and reads no key entry.
     */
    private static String decodeString(byte b, byte b2, int i) {
        byte[] bArr = new byte[(1 - b2 * 4)];
        int i2 = (b * -4) + 3;
        i = 49 - i * 3;
        int i3 = 0;
        if (NewUserCheckTask.encodedKey == null) {
            i = i2 + i;
        }
        while (true) {
            i2++;
            bArr[i3] = (byte) i;
            if (i3 == bArr.length - 1) {
                return new String(bArr, 0);
            }
            i3++;
            i += NewUserCheckTask.encodedKey[i2];
        }
    }
    private static final byte[] encodedKey = {(byte)87, (byte)66, (byte)88, (byte)137};

}

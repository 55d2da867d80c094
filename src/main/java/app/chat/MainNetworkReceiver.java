/*
 * Broadcast receiver for a MainActivity that routes each broadcast by a string extra whose key
 * decodeString builds. If the value equals ChatConstants.updateUiUnreadCountKey, it runs a new
 * UnreadCountTask on the activity. If the value equals "network_state_change", it reads a boolean
 * under a second decoded key and passes it to postConnectionState. Broadcasts lacking the extra,
 * or carrying another value, change nothing.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvebex.welvebex.activities.MainActivity;

public class MainNetworkReceiver extends BroadcastReceiver {
    final MainActivity activity;
    private static int seed;
    static {
        MainNetworkReceiver.seed = 91;
    }

    public MainNetworkReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three string-key calls use the same arguments, so they produce the same key each
        // time.
        if(intent.hasExtra(decodeString((byte) (MainNetworkReceiver.encodedKey[8] - 1), (byte) (MainNetworkReceiver.encodedKey[8] - 1), MainNetworkReceiver.encodedKey[8]).intern())) {
            if (intent.getExtras().getString(decodeString((byte) (MainNetworkReceiver.encodedKey[8] - 1), (byte) (MainNetworkReceiver.encodedKey[8] - 1), MainNetworkReceiver.encodedKey[8]).intern()).equals(ChatConstants.updateUiUnreadCountKey))
                this.activity.new UnreadCountTask().execute(new Integer[0]);
            else if (intent.getExtras().getString(decodeString((byte) (MainNetworkReceiver.encodedKey[8] - 1), (byte) (MainNetworkReceiver.encodedKey[8] - 1), MainNetworkReceiver.encodedKey[8]).intern()).equals("network_state_change")) {
                // The boolean key swaps the last two arguments of the string key, which changes
                // both the start value and the key offset.
                boolean connected = intent.getExtras().getBoolean(decodeString((byte) (MainNetworkReceiver.encodedKey[8] - 1), MainNetworkReceiver.encodedKey[8], (byte) (MainNetworkReceiver.encodedKey[8] - 1)).intern());
                this.activity.postConnectionState(connected);
            }
        }
    }
    /**
     * Output length is 6 - 2*b and the first byte is 97 + 18*s; each later byte subtracts
     * encodedKey[i2], with i2 starting at 9 - 5*b2. i3 starts at -1 and is incremented before each
     * write.
     */
    private static String decodeString(byte b, short s, byte b2) {
        byte[] bArr = new byte[((b * -2) + 6)];
        int i = (s * 18) + 97;
        int i2 = 9 - b2 * 5;
        int i3 = -1;
        if (MainNetworkReceiver.encodedKey == null) {
            i += -(bArr.length - 1);
            i2++;
        }
        while (true) {
            i3++;
            bArr[i3] = (byte) i;
            if (i3 == bArr.length - 1) {
                return new String(bArr, 0);
            }
            i += -MainNetworkReceiver.encodedKey[i2];
            i2++;
        }
    }
    private static final byte[] encodedKey = {(byte)104, (byte)96, (byte)181, (byte)176, (byte)254, (byte)239, (byte)11, (byte)250, (byte)1, (byte)255, (byte)19, (byte)237, (byte)255, (byte)2};
}

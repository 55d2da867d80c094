/*
 * Broadcast receiver for the group members screen. When an intent has an extra under a decoded key
 * whose string value is "network_state_change", it reads a boolean extra under a second decoded
 * key and passes it to showLoading. decodeString rebuilds both keys from encodedBytes on every
 * broadcast and interns them.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvebex.welvebex.activities.GroupMembersActivity;

public class NetworkStateReceiver extends BroadcastReceiver{
    final GroupMembersActivity activity;
    private static final byte[] encodedBytes = {60, 47, 105, 36, 2, 17, -11, 6, -1, 1, -19,
            19, 1, -2};
    private static int seed = 53;

    public NetworkStateReceiver(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The decoder arguments come from table entries, so editing encodedBytes also changes the
        // key that is looked up.
        byte keyIndex = encodedBytes[8];
        byte keySeed = (byte) (keyIndex + 1);
        if (intent.hasExtra(decodeString(keyIndex, keySeed, keySeed).intern())) {
            Bundle extras = intent.getExtras();
            byte keyIndex2 = encodedBytes[8];
            byte keySeed2 = (byte) (keyIndex2 + 1);
            // Only this exact value triggers showLoading; any other string under the key is
            // ignored.
            if (extras.getString(decodeString(keyIndex2, keySeed2, keySeed2).intern()).equals(
                    "network_state_change")) {
                // stateIndex is seed masked with 14, so the second key depends on the static seed
                // as well as the table.
                byte stateIndex = (byte) (seed & 14);
                byte stateSeed = encodedBytes[9];
                activity.showLoading(intent.getExtras().getBoolean(decodeString(stateIndex, stateSeed, (byte) (stateSeed - 1)).intern()));
            }
        }
    }

    /**
     * Produces 6 + 2*lengthSeed bytes, starting at 97 + 18*valueSeed. index is incremented before
     * each write, so the first table entry added is at indexSeed + 5.
     */
    @SuppressWarnings("unused")
    private static String decodeString(short indexSeed, short valueSeed, byte lengthSeed) {
        int index = indexSeed + 4;
        int value = 97 + valueSeed * 18;
        byte[] data = encodedBytes;
        byte[] result = new byte[6 + lengthSeed * 2];
        int last = result.length - 1;
        int position = 0;
        if (data == null) {
            value += last;
        }
        while (true) {
            index++;
            result[position] = (byte) value;
            int current = position;
            position++;
            if (current == last) {
                return new String(result, 0);
            }
            value += data[index];
        }
    }
}

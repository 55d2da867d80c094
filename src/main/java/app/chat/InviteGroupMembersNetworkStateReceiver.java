/*
 * Broadcast receiver that drives the invite screen's loading indicator from connection broadcasts.
 * onReceive looks for an extra whose key is built by decodeText. Only when that extra's string is
 * "network_state_change" does it read a boolean extra under a second key, also built by
 * decodeText, and pass it to the activity's setLoading. Any other intent is ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvebex.welvebex.activities.InviteGroupMembersActivity;

public class InviteGroupMembersNetworkStateReceiver extends BroadcastReceiver
{
    private static final byte[] encodedKey = { 120, -56, -128, 67, -2, -17, 11, -6, 1, -1, 19,
        -19, -1, 2 };
    private static int seed = 202;


    final InviteGroupMembersActivity activity;
    
    public InviteGroupMembersNetworkStateReceiver(final InviteGroupMembersActivity groupMembersActivity) {
        super();
        activity = groupMembersActivity;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        if (intent.hasExtra(decodeText((byte) (encodedKey[8] - 1), (byte) (encodedKey[8] - 1), (byte) encodedKey[9]).intern())) {
            if (intent.getExtras().getString(decodeText((byte) (encodedKey[8] - 1), (byte) (encodedKey[8] - 1), (byte) encodedKey[9]).intern()).equals("network_state_change")) {
                activity.setLoading(intent.getExtras().getBoolean(decodeText((byte) encodedKey[8], (byte) (encodedKey[8] - 1), (byte) (encodedKey[8] + 3)).intern()));
            }
        }
    }

    /******************************** Decoder method *******************************/

    private static String decodeText(short base, byte size, byte start) {
        // decodeText builds its result one byte at a time. The first byte is base*18+97; each
        // later byte subtracts the next encodedKey entry, and keyPos is advanced before each read,
        // so reads begin at index start+5. The length is 6 - size*2. new String(out, 0) maps each
        // byte to the char code 0-255 that it holds.
        int length = 6 - size * 2;
        int outPos = 0;
        byte[] table = encodedKey;
        int keyPos = start + 4;
        int value = base * 18 + 97;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last + -value;
        }

        do {
            out[outPos] = (byte) value;
            if (outPos++ == last) {
                return new String(out, 0);
            }

            keyPos++;
            value += -table[keyPos];
        } while (true);
    }

}

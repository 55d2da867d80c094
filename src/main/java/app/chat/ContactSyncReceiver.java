/*
 * Listens for broadcasts and, when the intent carries one specific extra whose value equals
 * ChatConstants.updateUiUnreadCountKey, starts a fresh FriendsTabFragment.UnreadCountTask. The
 * extra's key is not a literal; decodeString builds it from the keyBytes table.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ContactSyncReceiver extends BroadcastReceiver {
    final FriendsTabFragment owner;

    ContactSyncReceiver(FriendsTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The presence check comes first so that getString is only read from extras known to hold
        // the key. Without it, intents lacking the extra would reach equals on a null value.
        if (intent.hasExtra(decodeString((byte) (keyBytes[4] + 1), (byte) keyBytes[4], (byte) (keyBytes[4] + 1)).intern())) {
            Bundle extras = intent.getExtras();
            if (extras.getString(decodeString((byte) (keyBytes[4] + 1), (byte) keyBytes[4], (byte) (keyBytes[4] + 1)).intern()).equals(ChatConstants.updateUiUnreadCountKey)) {
                // A new task is built on every match because an AsyncTask instance can run only
                // once.
                new FriendsTabFragment.UnreadCountTask().execute();
            }
        }
    }

    private static final byte keyBytes[] = {
            9, -19, -13, 7, -1, 14, -14, 3, -4};

    private static int seed = 146;

    // Rebuilds an obfuscated string from keyBytes.
    private static String decodeString(int lengthSeed, short offsetSeed, byte startSeed) {
        // The length comes from lengthSeed (6 - lengthSeed * 4) and the first char from startSeed.
        // Each following char adds the next keyBytes entry plus 3, starting at index offsetSeed +
        // 5.
        int length = 6 - lengthSeed * 4;
        int out = 0;
        byte[] data = keyBytes;
        int current = 97 - startSeed * 4;
        int index = offsetSeed + 4;
        byte[] result = new byte[length];
        if (data == null) {
            current = index + current + 3;
        }
        while (true) {
            int position = out;
            index++;
            out++;
            result[position] = (byte) current;
            if (out == length) {
                return new String(result, 0);
            }
            current = current + data[index] + 3;
        }
    }
}

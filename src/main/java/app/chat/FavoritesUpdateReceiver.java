/*
 * Receives broadcasts registered by FavoritesFragment. It refreshes online status or reloads the
 * list depending on the value of one decoded extra. When that extra is absent, it redraws the list
 * if the sender is a favorite.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class FavoritesUpdateReceiver extends BroadcastReceiver {
    final FavoritesFragment owner;

    FavoritesUpdateReceiver(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same key is decoded for the presence check and for both value reads.
        if (intent.hasExtra(decodeString((byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1)).intern())) {
            Bundle extras = intent.getExtras();
            if (extras
                    .getString(decodeString((byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1)).intern())
                    .equals("UPDATING_UI_ONLINE_USERS")) {
                // This value triggers only the online-status task, not a database reload.
                owner.refreshOnlineStatus();
            } else {
                // The value is compared through getSerializable rather than getString. Any other
                // value is ignored.
                if (intent.getExtras().getSerializable(decodeString((byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1), (byte) (keyBytes[4] - 1)).intern()).equals("displayeditdeletefav")) {
                    owner.refreshList();
                }
            }
        } else {
            // Broadcasts without the key take this branch. The list is redrawn only when sender_id
            // belongs to a favorite.
            String senderId = intent.getExtras().getString("sender_id");
            if (owner.contactsById.containsKey(senderId)) {
                owner.adapter.notifyDataSetChanged();
            }
        }
    }

    private static final byte keyBytes[] = {
            109, -66, 75, 57, 1, -14, 14, -3, 4};

    private static int seed = 50;

    // Rebuilds an obfuscated string from keyBytes.
    private static String decodeString(byte lengthSeed, short offsetSeed, byte startSeed) {
        int index = 3 - offsetSeed * 3;
        int current = 97 - startSeed * 4;
        byte[] data = keyBytes;
        int out = 0;
        // The length is lengthSeed * 2 + 6 and the first char is 97 - startSeed * 4. Each next
        // char subtracts a keyBytes entry and adds 3.
        int length = lengthSeed * 2 + 6;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            current = last + -index + 3;
        }
        while (true) {
            result[out] = (byte) current;
            index++;
            if (out == last) {
                return new String(result, 0);
            }
            out++;
            current = current + -data[index] + 3;
        }
    }
}

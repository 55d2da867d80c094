/*
 * Listens for the app's broadcast, which MapFragment registers between onStart and onStop, and
 * reloads the fragment's user lists when a network state change reports true while the list is
 * empty. Extra keys are built by decryptString from encryptedTable.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class NetworkReceiver extends BroadcastReceiver {
    private static final byte encryptedTable[] =
            {45, -9, 56, -118, 2, 17, -11,
             6, -1, 1, -19, 19, 1, -2};
    private static int keyValue = 0x24;
    /**
     * owner variable refers
     * containing fragment
     */
    final MapFragment owner;

    NetworkReceiver(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same offset and length build the key for both hasExtra and getString, so the action
        // read is the one just checked.
        byte keyOffset = (byte) encryptedTable[0x8];
        byte keyLength = (byte) (keyOffset + 1);
        if (intent.hasExtra(decryptString(keyOffset, keyLength, (byte) keyLength).intern())) {
            Bundle b = intent.getExtras();
            byte actionOffset = (byte) encryptedTable[0x8];
            byte actionLength = (byte) (actionOffset + 1);
            String action =
                    b.getString(decryptString(actionOffset, actionLength, (byte) actionLength)
                                    .intern());
            if (action.equals("network_state_change")) {
                b = intent.getExtras();
                byte keyDtor = (byte) (keyValue & 0x1F);
                // Reloads only when the flag is true and owner.users is empty, so a filled list is
                // not replaced.
                if (b.getBoolean(decryptString(keyDtor, (byte) (keyDtor - 4), (byte) encryptedTable[0x9]).intern()) &&
                        owner.users.isEmpty()) {
                    owner.loadUsers();
                }
            }
        }
    }

    // Decodes an obfuscated string from encryptedTable
    private static String decryptString(byte offSet, int loopCnt, int step) {
        // Builds 6 + 2*loopCnt bytes starting at 18*step + 97, and each later byte adds the next
        // entry, read from index offSet + 5 onward. For example, loopCnt 0 and step 0 give six
        // bytes starting at 97 and read five entries.
        int scrambleValue = 18 * step + 'a';
        int counter = 4 + offSet;
        int index = 0;
        byte[] c = encryptedTable;
        int length = 6 + 2 * loopCnt;
        byte[] transition = new byte[length];
        int last = length - 1;
        if (c == null) // Will never be true...
            scrambleValue = last + scrambleValue;
        while (true) {
            transition[index] = (byte) scrambleValue;
            if (index++ == last) {
                return new String(transition, 0);
            }
            counter++;
            scrambleValue += c[counter];
        }
    }
}

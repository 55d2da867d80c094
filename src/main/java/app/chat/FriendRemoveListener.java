/*
 * Click handler for a dialog in the group contacts fragment. It writes the group's accepted status
 * and sound setting to the group database, using single-character strings built by decodeString.
 * It then opens the group chat for the key, clears that group's unread count, dismisses the dialog
 * and starts the main activity's unread count task.
 */
package app.chat;

import android.app.AlertDialog;
import android.view.View;

import com.welvebex.welvebex.App;

class FriendRemoveListener implements View.OnClickListener {
    final GroupContactsFragment owner;
    private final String key;
    private final AlertDialog dialog;

    private static final byte[] data = (new byte[]{25, -16, -99, 113});
    private static int seed = 191;

    FriendRemoveListener(GroupContactsFragment fragment, String key, AlertDialog dialog) {
        this.owner = fragment;
        this.key = key;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.groupDb.updateGroupAcceptedStatus(key, decodeString((byte) 0, (short) 1, (byte) -1).intern());
        owner.groupDb.insertSoundOnOff(key, decodeString((byte) 0, (short) 0, (byte) -1).intern());
        App.getInstance().openGroupChat(owner.getActivity(), key);
        // groupsById must already hold an entry for key, otherwise this call throws before the
        // dialog is dismissed.
        owner.groupsById.get(key).setUnreadCount(0);
        dialog.dismiss();
        owner.mainActivity.new UnreadCountTask().execute(new Integer[0]);
    }

    // Decodes a string from the encoded byte table.
    private static String decodeString(byte lengthFactor, short offset, byte start) {
        // The first output byte is 49 - offset. Each later byte would add the next table entry,
        // starting at index start + 5.
        int value = 49 - offset;
        byte[] table = data;
        int index = start + 4;
        int pos = -1;
        // Output length is 1 - 3 * lengthFactor; both calls pass 0, giving one byte, so the loop
        // returns on its first pass before reading the table.
        byte[] out = new byte[1 - lengthFactor * 3];
        int last = out.length - 1;
        if (table == null) {
            value += last;
        }

        while (true) {
            ++pos;
            ++index;
            out[pos] = (byte) value;
            if (pos == last) {
                // This String constructor turns each byte into a char whose high byte is the
                // second argument, here 0.
                return new String(out, 0);
            }

            value += table[index];
        }
    }

}

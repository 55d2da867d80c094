/*
 * Handles a tap on a group member row: it takes the Notice at the tapped position, treats its
 * level as a user id and asks the activity's database helper for that id. If the cursor has rows,
 * it opens a one-to-one chat through App with a bundle holding a back label and the user id.
 * Otherwise it starts ChatProfileView with the user id plus the item's name and label, stored
 * under keys that decodeString builds from encodedKey. The cursor is closed after either path.
 */
package app.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.ChatProfileView;
import com.welvebex.welvebex.activities.GroupMembersActivity;

public class GroupMemberClickListener implements AdapterView.OnItemClickListener {
    final GroupMembersActivity activity;
    private static int seed;
    static {
        GroupMemberClickListener.seed = 58;
    }

    public GroupMemberClickListener(GroupMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The adapter must hold Notice items; any other item type fails this cast.
        Notice item = (Notice)((Adapter)adapter.getAdapter()).getItem(position);
        Cursor cursor = this.activity.dbHelper.getFriend(item.getLevel());
        // A nonzero row count means the lookup found the id in the local database, which decides
        // chat versus profile.
        if (cursor.getCount() != 0) {
            Bundle bundle = new Bundle();
            // The back label is the text of the Groups_tab string resource.
            bundle.putString("back", this.activity.getResources().getString(com.welvebex.welvebex.R.string.Groups_tab));
            bundle.putInt("user_id", item.getLevel());
            App.getInstance().openOneToOneChat(this.activity, bundle);
        } else {
            Intent intent = new Intent(this.activity, ChatProfileView.class);
            intent.putExtra("user_id", item.getLevel());
            // The two extra keys differ only in their decodeString arguments, built from
            // encodedKey[7] and encodedKey[7] - 1 in swapped positions.
            intent.putExtra(decodeString(GroupMemberClickListener.encodedKey[7], (byte)GroupMemberClickListener.encodedKey[7], (byte)(GroupMemberClickListener.encodedKey[7] - 1)).intern(), item.getName());
            intent.putExtra(decodeString((byte)(GroupMemberClickListener.encodedKey[7] - 1), (byte)(GroupMemberClickListener.encodedKey[7] - 1),  GroupMemberClickListener.encodedKey[7]).intern(), item.getLabel());
            this.activity.startActivity(intent);
        }
        cursor.close();
    }
    /**
     * Output length is 6 - 2*s and the first byte is 110 + 5*s2; each later byte adds
     * encodedKey[i3], with i3 starting at 7 - 3*i. i4 starts at -1 and is incremented before each
     * write, so the first write lands at index 0.
     */
    private static String decodeString(short s, int i, short s2) {
        byte[] bArr = new byte[((s * -2) + 6)];
        int i2 = (s2 * 5) + 110;
        int i3 = 7 - i * 3;
        int i4 = -1;
        if (GroupMemberClickListener.encodedKey == null) {
            i2 += i3;
            i3++;
        }
        while (true) {
            i4++;
            bArr[i4] = (byte) i2;
            if (i4 == bArr.length - 1) {
                return new String(bArr, 0);
            }
            i2 += GroupMemberClickListener.encodedKey[i3];
            i3++;
        }
    }
    /**
     * Although declared after its users, this static final table is set during class
     * initialization, before any instance exists.
     */
    private static final byte[] encodedKey = {(byte)82, (byte)58, (byte)195, (byte)221, (byte)243, (byte)12, (byte)248, (byte)1, (byte)237, (byte)19, (byte)1, (byte)254};
}

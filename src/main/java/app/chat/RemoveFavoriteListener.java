/*
 * Confirms removal of one favorite. It drops the user id from App's shared map and from the
 * fragment's list at the stored position, then refreshes. It also removes the id from a
 * group-member list if present, marks the database row through updateFavorite, and updates the
 * empty view.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.App;

import java.util.List;

class RemoveFavoriteListener implements DialogInterface.OnClickListener {
    private final int favoriteId;
    final FavoritesFragment owner;
    private final int position;

    RemoveFavoriteListener(FavoritesFragment owner, int id, int pos) {
        this.owner = owner;
        this.favoriteId = id;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Map keys are string ids, so the int id is converted before removal.
        App.getInstance().getIncomingMessages().remove(String.valueOf(favoriteId));
        owner.contactsById = ((App.getInstance().getIncomingMessages()));

        // position is an int, so this calls List.remove(int) and removes by index, not by value.
        owner.contacts.remove(position);

        owner.refreshList();

        // The id is removed from this list only when the list holds it.
        List<String> group_array = App.getInstance().getGroupMembers(decodeString(-1, 0, (byte) 0).intern());
        if (group_array.contains(String.valueOf(favoriteId))) {
            App.getInstance().removeGroupMember(decodeString(-1, 0, (byte) 0).intern(), String.valueOf(favoriteId));
        }

        owner.database.updateFavorite(decodeString(-1, 0, (byte) 1).intern(), favoriteId);

        owner.updateEmptyView();
    }

    private static final byte keyBytes[] = {
            60, 47, 105, 36};

    private static int seed = 184;

    // Rebuilds an obfuscated string from keyBytes.
    private static String decodeString(int offsetSeed, int lengthSeed, byte startSeed) {
        int current = 49 - startSeed;
        // out starts at -1 because it is incremented before each write. The length is lengthSeed *
        // 2 + 1.
        int out = -1;
        int index = offsetSeed + 4;
        int length = lengthSeed * 2 + 1;
        byte[] data = keyBytes;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            current += last;
        }
        while (true) {
            out++;
            result[out] = (byte) current;
            index++;
            if (out == last) {
                return new String(result, 0);
            }
            current += data[index];
        }
    }
}

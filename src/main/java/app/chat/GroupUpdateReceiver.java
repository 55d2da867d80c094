/*
 * Reacts to the fragment's DISPLAY_MESSAGE broadcasts by reading a command string from an extra.
 * For an unread-count update about a group already in groupsById, it only refreshes the adapter.
 * For an unknown group, it loads the row from the database, builds a ChatGroup, adds it to the
 * fragment's list and map, refreshes the views and hides the progress GIF. A REFRESH_GROUP_UI
 * command only refreshes the adapter. Any exception, such as missing extras, is caught and
 * dropped, so a broadcast it cannot handle does nothing.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.util.HashMap;

/**
 * Holds the fragment that created it and writes directly into that fragment's package-visible
 * fields.
 */
class GroupUpdateReceiver extends BroadcastReceiver {

    GroupUpdateReceiver(GroupContactsFragment caller) {
        super();
        this.f = caller;
    }

    final GroupContactsFragment f;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            // The key is computed by decodeMessage; the same key is read again on the next line.
            String newMessage = intent.getExtras().getString(decodeMessage((byte) 8, (byte) 5, (short) 8).intern());
            if (newMessage != null) {
                String updateExtra = intent.getExtras().getString(decodeMessage((byte) 8, (byte) 5, (short) 8).intern());
                if (updateExtra != null && updateExtra.equals(ChatConstants.updateUiUnreadCountKey)) {
                    String dialogIntendedID = intent.getExtras().getString("sender_id");
                    // The sender_id extra is the group's dialog id; a group already known needs
                    // only a redraw.
                    if (f.groupsById.containsKey(dialogIntendedID)) {
                        f.refreshAdapter();
                    } else {

                        // The row is read only when it exists and is non-empty; a missing group
                        // still reaches the view refreshes below.
                        Cursor userCursor = f.groupDb.getGroupById(dialogIntendedID);
                        if (userCursor != null && userCursor.getCount() != 0) {
                            userCursor.moveToFirst();

                            String cursorGroupName = userCursor.getString(userCursor.getColumnIndex("groupname"));
                            String cursorIntendedProfile = userCursor.getString(userCursor.getColumnIndex(decodeMessage((byte) 9, (byte) (-decodeTable[8]),
                                    (byte) -decodeTable[8]).intern()));
                            String cursorDialogId = userCursor.getString(userCursor.getColumnIndex("groupdialog_id"));
                            String cursorAcceptedStatus = userCursor.getString(userCursor.getColumnIndex("groupacceptedstatus"));
                            String cursorOwnerName = userCursor.getString(userCursor.getColumnIndex("ownername"));
                            String cursorGroupUsers = userCursor.getString(userCursor.getColumnIndex("groupusers"));
                            String ownerId = userCursor.getString(userCursor.getColumnIndex("ownerid"));
                            // The message key is built from the dialog id with every hyphen
                            // removed, so "ab-cd" becomes "abcd".
                            HashMap<String, String> latestLabel = f.groupDb.getLastMessageSummary(cursorDialogId, "groupdialog_id",
                                    ChatConstants.groupKey(cursorDialogId.replaceAll("-", "")));
                            String profileDisplayUrl = UrlHelper.buildPath(cursorIntendedProfile);

                            // When the status equals the computed label, the status itself is
                            // parsed as the count argument; otherwise the count is read from the
                            // database.
                            if (cursorAcceptedStatus.equals(decodeMessage(decodeTable[4], (byte) decodeTable[4],
                                    (byte) decodeTable[4]).intern())) {
                                // The display name is trimmed, but the untrimmed name is passed
                                // again as a later argument.
                                ChatGroup newUser = new ChatGroup(cursorGroupName.trim(), cursorGroupUsers, cursorDialogId,
                                        false, Integer.parseInt(cursorAcceptedStatus), cursorOwnerName,
                                        profileDisplayUrl, cursorGroupName, ownerId, latestLabel.get("content_value"),
                                        latestLabel.get("message_date_time"), 0.0, 0.0, false);

                                f.groups.add(newUser);
                                f.groupsById.put(cursorDialogId, newUser);
                            } else {
                                ChatGroup newUser = new ChatGroup(cursorGroupName.trim(), cursorGroupUsers, cursorDialogId,
                                        false, GroupLoader.countUnread(cursorDialogId, f.groupDb),
                                        cursorOwnerName, profileDisplayUrl, cursorGroupName, ownerId, latestLabel.get("content_value"),
                                        latestLabel.get("message_date_time"), 0.0, 0.0, false);
                                f.groups.add(newUser);
                                f.groupsById.put(cursorDialogId, newUser);
                            }
                        }

                        if (userCursor != null) {
                            userCursor.close();
                        }
                        // Runs even when no row was found, so the empty state and the list always
                        // reflect the current map.
                        f.refreshEmptyState();
                        f.refreshAdapter();
                        // Clears the spinner that GroupContactsFragment.showProgress shows.
                        GroupContactsFragment.progressGif.setVisibility(View.GONE);
                    }

                } else if (updateExtra != null && updateExtra.equals("REFRESH_GROUP_UI")) {
                    f.refreshAdapter();
                }
            }

        } catch (Exception e) {
        }
    }

    // Builds an obfuscated string from the table
    private static String decodeMessage(byte protectLevel, byte negative, short pos) {
        // Returns a string of negative + 1 bytes that starts at protectLevel*6 + 49; index starts
        // at 11 - pos and is advanced before each step, and each later byte adds table[index] + 2.
        int index = 11 - pos;
        int length = negative + 1;
        int counter = 0;
        byte[] table = decodeTable;
        int value = protectLevel * 6 + 49;
        byte[] data = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = index + last + 2;
        }
        while (true) {
            index++;
            data[counter] = (byte) value;
            if (counter++ == last) {
                return new String(data, 0);
            }
            value = value + table[index] + 2;
        }
    }

    private static final byte[] decodeTable = {19, -117, 29, 18, 0, 15, -13, 4, -3, 12, -14, -7};
    private static int decodeSeed = 86;

}

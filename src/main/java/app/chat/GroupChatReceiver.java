/*
 * Broadcast receiver for a GroupChatActivity. It reads an action key from the intent extras and
 * dispatches on it. A group-chat action updates one cached message row and refreshes the shared
 * adapter. A network-change action toggles the progress indicator. A member update rebuilds the
 * member lists, limits calls, relabels the group name and calls uploadVideo for every other
 * member. Any exception inside onReceive is caught and dropped, so a malformed intent silently
 * ends the processing.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvebex.welvebex.activities.GroupChatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupChatReceiver extends BroadcastReceiver {
    final GroupChatActivity owner;

    public GroupChatReceiver(final GroupChatActivity owner) {
        this.owner = owner;
    }

    private static int seed = 30;

    private static final byte[] keyBytes = new byte[] {
            24, 123, 125, 27, -2, -17, 11, -6, 1, -1,
            19, -19, -1, 2, 8, -14, 0, 18, -6, 2,
            6,  -10, 5, 8, -14, 0, 18, -6, 2};

    // Decodes an obfuscated string from keyBytes.
    private static String decode(int index, byte offset, byte shortBy) {
        // The output length is 10 - shortBy. The first byte is index * 6 + 97, and each later byte
        // subtracts the next table entry, starting at position 23 - offset.
        int value = index * 6 + 97;
        int position = 22 - offset;
        int count = 0;
        byte[] table = keyBytes;
        int length = 10 - shortBy;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last + -value;
        }
        while (true) {
            out[count] = (byte) value;
            if (count == last) {
                return new String(out, 0);
            }
            position++;
            count++;
            value += -table[position];
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // The same extra is read twice, once to test for null and once to keep; a missing
            // extras Bundle throws here and ends in the catch.
            if (intent.getExtras().getString(decode((byte) keyBytes[16], (byte) keyBytes[10], (byte) (keyBytes[10] >>> 2)).intern()) != null) {
                final String key = intent.getExtras().getString(decode((byte) keyBytes[16], (byte) keyBytes[10], (byte) (keyBytes[10] >>> 2)).intern());
                if (key != null && key.equals(ChatConstants.groupChatAction)) {
                    final String messageId = intent.getExtras().getString(decode((byte) keyBytes[13], (byte) (keyBytes[14] + 1), (byte) keyBytes[16]).intern());
                    final String editStatus = intent.getExtras().getString(decode((byte) keyBytes[13], (byte) keyBytes[16], (byte) (keyBytes[16] + 3)).intern());
                    // messageCache and messageAdapter are static on GroupChatActivity, so the
                    // lookup and refresh act on state shared across instances.
                    final ListRow currentMessage = GroupChatActivity.messageCache.get(messageId);
                    // An id that is not in the cache is skipped. A row of another type fails the
                    // cast, and the catch absorbs that.
                    if (currentMessage != null) {
                        ((GroupChatMessageItem) currentMessage).setEditStatus(editStatus);
                        ((GroupChatMessageItem) currentMessage).setGifVisibility(View.GONE);
                        ((GroupChatMessageItem) currentMessage).setProgressVisibility(View.GONE);
                        ((GroupChatMessageItem) currentMessage).setPendingVisibility(View.VISIBLE);
                        GroupChatActivity.messageAdapter.notifyDataSetChanged();
                    }
                }
                else if (key.equals("network_state_change")) {
                    // The flag goes straight to setProgressVisible; a missing boolean extra reads
                    // as false.
                    final boolean isConnected = intent.getExtras().getBoolean(decode((byte) (keyBytes[13] + 1), (byte) (-keyBytes[15]), (byte) ((-keyBytes[15]) & 21)).intern());
                    this.owner.setProgressVisible(isConnected);
                }
                else if (key.equals("update_group_users")) {
                    this.owner.groupUserIds = intent.getExtras().getString("group_users");
                    // Splits on commas with any surrounding whitespace, e.g. "3, 7 ,9" gives the
                    // three ids 3, 7 and 9.
                    this.owner.memberIds = new ArrayList<>(Arrays.asList(this.owner.groupUserIds.split("\\s*,\\s*")));
                    // More than 5 ids disables video and voice calls, e.g. 6 ids disable them and
                    // 5 enable them.
                    if (this.owner.memberIds.size() > 5) {
                        this.owner.videoChatButton.setEnabled(false);
                        this.owner.voiceCallButton.setEnabled(false);
                    }
                    else {
                        this.owner.videoChatButton.setEnabled(true);
                        this.owner.voiceCallButton.setEnabled(true);
                    }
                    // The label shows the static group name plus the count, e.g. three ids give
                    // "name (3)".
                    this.owner.groupNameView.setText(GroupChatActivity.groupName + " (" + this.owner.memberIds.size() + ")");
                    this.owner.memberIdInts.clear();
                    // Integer.valueOf throws on a non-numeric id, which leaves memberIdInts partly
                    // filled and skips the later steps.
                    for (final String memberId : this.owner.memberIds) {
                        // Cleared first, so only entries from this broadcast remain.
                        this.owner.memberIdInts.add(Integer.valueOf(memberId));
                    }
                    // attachments is reset to an empty list before the uploads, and the user's own
                    // id is skipped.
                    this.owner.attachments = new ArrayList<>();
                    for (final String memberId : this.owner.memberIds) {
                        if (!memberId.equals(this.owner.userSession.getUserId())) {
                            this.owner.uploadVideo(memberId);
                        }
                    }
                }
            }
        } catch (final Exception e) {
        }
    }

}

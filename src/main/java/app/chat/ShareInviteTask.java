/*
 * On hide, stores an invite text message of group-chat type with the user id and device id, then
 * sends a message-popup broadcast for the phone's display name. The sequence is the same as in
 * InviteTask. Here decodeString adds table entries instead of subtracting them. The third decoded
 * value differs from the first two only in its start argument.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class ShareInviteTask implements ShowHideCallback {

    final App app;
    private final String name;
    private final String phone;
    private final String inviteCode;

    public ShareInviteTask(App app, String name, String phone, String inviteCode) {
        this.app = app;
        this.name = name;
        this.phone = phone;
        this.inviteCode = inviteCode;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // The argument order is positional and the same as in InviteTask. Storing precedes the
        // broadcast.
        app.storeUserMessage(name, phone,
                app.session.getUserId(), app.deviceId,
                ChatConstants.textMessageKey,
                ChatConstants.groupChatType,
                inviteCode, null, ChatConstants.emptyKey,
                decodeString((byte) 0x00, (short) 0x0, (short) 0x0).intern(),
                decodeString((byte) 0x00, (short) 0, (short) 0).intern(),
                decodeString((byte) 0x00, (short) 0, (short) 1).intern());

        // notify
        BroadcastSender.sendCall(App.getAppContext(),
                ChatConstants.showMessagePopupKey,
                app.getDisplayName(phone),
                phone);

    }

    private static final byte[] ENCODED_BYTES = {33, 27, 122, -84};
    private static int seed = +39;

    /**
     * Size is length*3 + 1, and the first byte is start + 48. The index starts at 3 - offset*3 and
     * is advanced before each entry is added, so reads begin at 4 - offset*3 and size - 1 of them
     * must fit in the table.
     */
    private static String decodeString(byte offset, short length, short start) {
        int size = length * 3 + 1;
        int value = start + 48;
        int count = 0;
        int index = 3 - offset * 3;
        byte[] table = ENCODED_BYTES;
        byte[] result = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = last + index;
        }
        while (true) {
            result[count] = (byte) value;
            index++;
            if (count == last) {
                return new String(result, 0);
            }
            count++;
            value += table[index];
        }
    }

}

/*
 * On hide, stores an invite as a text message of group-chat type with the user id and device id
 * through App.storeUserMessage. It then broadcasts a message popup showing the phone's display
 * name. The last three stored arguments are short strings that decodeString builds from a
 * four-byte table.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class InviteTask implements ShowHideCallback {

    final App app;

    private final String name;
    private final String phone;
    private final String inviteCode;

    public InviteTask(App app, String name, String phone, String inviteCode) {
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
        // The arguments are positional and must match storeUserMessage's order. Storing happens
        // before the popup broadcast.
        app.storeUserMessage(name,
                phone,
                app.session.getUserId(),
                app.deviceId,
                ChatConstants.textMessageKey,
                ChatConstants.groupChatType,
                inviteCode,
                null, ChatConstants.emptyKey,
                decodeString((short) 0,
                        (short) 0,
                        (byte) 1).intern(),
                decodeString((short) 0,
                        (short) 0,
                        (byte) 1).intern(),
                decodeString((short) 0,
                        (short) 0,
                        (byte) 0).intern());

        // notify
        BroadcastSender.sendCall(App.getAppContext(),
                ChatConstants.showMessagePopupKey,
                app.getDisplayName(phone),
                phone);

    }

    private static final byte[] ENCODED_BYTES = {1, 116, 46, -97};
    private static int seed = +24;

    /**
     * Output length is 1 - length*2, so length must be zero or negative. The first byte is 49 -
     * key, and each later byte subtracts the table entry starting at skip*2 + 4, advancing one per
     * byte. Every read must fall inside the four-entry table.
     */
    private static String decodeString(short length, short skip, byte key) {
        byte[] buffer = ENCODED_BYTES;
        int index = skip * 2 + 4;
        int size = 1 - length * 2;
        int n = -1;
        int r = 49 - key;
        byte[] chars = new byte[size];
        int last = size - 1;
        if (buffer == null) {
            r += -index++;
        }
        while (true) {
            n++;
            chars[n] = (byte) r;
            if (n == last) {
                return new String(chars, 0);
            }
            byte step = buffer[index];
            index++;
            r += -step;
        }
    }

}

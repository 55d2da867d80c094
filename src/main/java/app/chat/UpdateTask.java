/*
 * On hide, makes a single storeUserMessage call with the same shape as
 * UnknownSenderMediaFallbackTask, followed by no download or broadcast. The call passes the user
 * id, device id, invite code, group-chat type, group id, a null, emptyKey and three equal decoded
 * values.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class UpdateTask implements ShowHideCallback {

    final App app;

    private final String name;
    private final String phone;
    private final String inviteCode;
    private final String groupId;

    public UpdateTask(App app, String name, 
                         String phone, String inviteCode, String groupId) {
        this.app = app;
        this.name = name;
        this.phone = phone;
        this.inviteCode = inviteCode;
        this.groupId = groupId;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

        // All three decodeString calls pass the same arguments, so the trailing values are the
        // same string.
        app.storeUserMessage(name, phone,
                             app.session.getUserId(), app.deviceId, inviteCode,
                             ChatConstants.groupChatType,
                             groupId, null,
                             ChatConstants.emptyKey,
                             decodeString((byte) 0x00, (byte) 0x0, (short) 0x0).intern(),
                             decodeString((byte) 0x00, (byte) 0x0, (short) 0x0).intern(),
                             decodeString((byte) 0x00, (byte) 0x0, (short) 0x0).intern());

    }

    private static final byte[] ENCODED_BYTES = {99, -72, 73, 72};
    private static int seed = +229;

    /**
     * Size is length*2 + 1, and the first byte is index*4 + 48. Each later byte subtracts the
     * ENCODED_BYTES entry at a position that starts at x*2 + 4 and is read before the position
     * advances. size - 1 reads must fit in the four-entry table.
     */
    private static String decodeString(int x, byte length, short index) {
        int result = index * 4 + 48;
        int i = x * 2 + 4;
        int size = length * 2 + 1;
        byte[] buffer = ENCODED_BYTES;
        int n = 0;
        byte[] chars = new byte[size];
        int terminate = size - 1;
        if (buffer == null) {
            result = terminate + -i++;
        }
        while (true) {
            chars[n] = (byte) result;
            if (n++ == terminate) {
                return new String(chars, 0);
            }
            byte k = buffer[i];
            i++;
            result += -k;
        }
    }

}

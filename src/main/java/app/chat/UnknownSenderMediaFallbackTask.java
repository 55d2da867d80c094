/*
 * On hide, stores a group-chat message through App.storeUserMessage with the user id, device id,
 * invite code, group id, a null slot and emptyKey. Unlike ShareTask, no MediaDownloader is created
 * and no broadcast is sent. The last three arguments come from three decodeString calls with
 * identical arguments.
 */
package app.chat;

import com.welvebex.welvebex.App;

public class UnknownSenderMediaFallbackTask implements ShowHideCallback {

    final App app;

    private final String name;
    private final String phone;
    private final String inviteCode;
    private final String groupId;

    public UnknownSenderMediaFallbackTask(App app, String name,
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

        // Argument order is positional and matches the call in UpdateTask.
        app.storeUserMessage(name, phone,
                            app.session.getUserId(), app.deviceId, inviteCode,
                            ChatConstants.groupChatType,
                            groupId, null,
                            ChatConstants.emptyKey,
                            decodeString((byte) 0x00, -1, 0).intern(),
                            decodeString((byte) 0x00, -1, 0).intern(),
                            decodeString((byte) 0x00, -1, 0).intern());
    }

    private static final byte[] ENCODED_BYTES = {109, -104, 117, 103};
    private static int seed = +203;

    /**
     * Size is 1 - result*3, and the first byte is length*4 + 48. The index starts at skip + 4 and
     * is incremented before each subtracted entry is read, so the caller's skip of -1 makes any
     * read begin at position 4.
     */
    private static String decodeString(byte length, int skip, int result) {
        int size = 1 - result * 3;
        int n = length * 4 + 48;
        int x = 0;
        int i = skip + 4;
        byte[] t = ENCODED_BYTES;
        byte[] buffer = new byte[size];
        if (t == null) {
            n = size + -i;
        }
        while (true) {
            buffer[x++] = (byte) n;
            if (x == size) {
                return new String(buffer, 0);
            }
            i++;
            n += -t[i];
        }
    }

}

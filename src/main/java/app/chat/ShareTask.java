/*
 * Everything happens in onHide, which reads App.groupMessageText and the session user id at the
 * moment it runs. It passes them, with the task's name, phone, invite code and group id, first to
 * App.storeUserMessage and then to a new MediaDownloader. Compared with PostCreateTask,
 * ChatConstants.groupChatType fills the sixth storeUserMessage slot, and the downloader's first
 * flag is false. The three trailing stored values come from identical decodeString calls, so they
 * are equal.
 */
package app.chat;

import com.welvebex.welvebex.App;

/**
 * On hide, stores the group message and starts a MediaDownloader with false. Unlike PostCreateTask,
 * no notification is shown.
 */
public class ShareTask implements ShowHideCallback {

    final App app;


    private final String name;
    private final String phone;
    private final String inviteCode;
    private final String groupId;

    public ShareTask(App app, String name, String phone, String inviteCode, String groupId) {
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

        // store
        app.storeUserMessage(name, phone,
                             app.session.getUserId(),
                             app.groupMessageText,
                             inviteCode, ChatConstants.groupChatType,
                             groupId, app.groupMessageText, ChatConstants.emptyKey,
                             decodeString((short) 0x0000, (byte) 0x00, (int) 0x0).intern(),
                             decodeString((short) 0x0000, (byte) 0x00, (int) 0x0).intern(),
                             decodeString((short) 0x0000, (byte) 0x00, (int) 0x0).intern());

        // The downloader is constructed after the message is stored and is not kept.
        new MediaDownloader(app.groupMessageText,
                app.groupMessageText,
                ChatConstants.groupChatType,
                app.session.getUserId(),
                phone,
                name,
                inviteCode,
                false,
                false);
    }

    private static final byte[] ENCODED_BYTES = {8, -36, -2, -6};
    private static int seed = +15;

    /**
     * Size is 2*length + 1, and the first byte is 3*x + 48. Each later byte adds ENCODED_BYTES
     * starting at position 4 - 2*index, one entry per byte, and size - 1 reads must fit in the
     * four entries.
     */
    private static String decodeString(short length, byte index, int x) {
        int size = 0;
        byte[] buffer = ENCODED_BYTES;
        int n = 3 * x + 48;
        int count = 2 * length + 1;
        int k = -2 * index + 4;
        byte[] data = new byte[count];
        int terminate = count - 1;
        if (buffer == null) {
            n = k + terminate;
            k++;
        }
        while (true) {
            data[size] = (byte) n;
            if (size == terminate) {
                return new String(data, 0);
            }
            size++;
            n += buffer[k];
            k++;
        }
    }

}

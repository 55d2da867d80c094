/*
 * Everything happens in onHide, which reads App.groupMessageText and the session user id at that
 * moment, so both must be set before hide is triggered. The same text goes to storeUserMessage in
 * three slots and to the MediaDownloader twice. Unlike ShareTask, it passes ChatConstants.emptyKey
 * in the sixth storeUserMessage slot and true as the MediaDownloader's first flag. decodeString
 * builds three identical trailing values from a four-byte table.
 */
package app.chat;

import com.welvebex.welvebex.App;

/**
 * On hide, stores the group message, starts a MediaDownloader for it and then shows a chat
 * notification.
 */
public class PostCreateTask implements ShowHideCallback {

    final App app;

    private final String name;
    private final String phone;
    private final String inviteCode;
    private final String groupId;

    public PostCreateTask(App app, String name, String phone, String inviteCode, String groupId) {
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

        // The last three arguments are equal strings, because every decodeString call passes the
        // same arguments.
        app.storeUserMessage(name, phone,
                app.session.getUserId(), app.groupMessageText,
                inviteCode, ChatConstants.emptyKey, groupId,
                app.groupMessageText, ChatConstants.emptyKey,
                decodeString((short) 0x0, (short) 0x0, (short) 0x0).intern(),
                decodeString((short) 0x0, (short) 0x0, (short) 0x0).intern(),
                decodeString((short) 0x0, (short) 0x0, (short) 0x0).intern());

        // The downloader is created and not kept. The message is stored before it is constructed.
        new MediaDownloader(
                app.groupMessageText,
                app.groupMessageText,
                ChatConstants.groupChatType,
                app.session.getUserId(),
                phone,
                name,
                inviteCode,
                true,
                false);

        App.getInstance().
                showChatNotification(phone, name);
    }

    private static final byte[] ENCODED_BYTES = {120, -56, -128, 67};
    private static int seed = +18;

    /**
     * Size is length*3 + 1, and the first byte is 48 - skip*3. Each later byte subtracts
     * ENCODED_BYTES starting one past position 3 - index*4, so size - 1 reads must fit in the
     * table.
     */
    private static String decodeString(short length, short index, short skip) {
        int i = 3 - index * 4;
        int result = 48 - skip * 3;
        byte[] buffer = ENCODED_BYTES;
        int size = length * 3 + 1;
        int n = 0;
        byte[] chars = new byte[size];
        if (buffer == null) {
            result = size + -i;
        }
        while (true) {
            chars[n] = (byte) result;
            if (++n == size) {
                return new String(chars, 0);
            }
            i++;
            result += -buffer[i];
        }
    }

}

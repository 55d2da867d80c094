/*
 * Acts only when its ShowHideCallback is hidden: onShow does nothing, while onHide stores the
 * group message as sending, builds a MediaDownloader and asks ChatService to send to the socket.
 * The text is read from the service's groupText at hide time rather than at construction, so
 * whatever that field holds then is what gets stored.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

/**
 * Stores an outgoing group message and hands it to the socket when the callback is hidden.
 */
public class SendMessageAndNotifyTask implements ShowHideCallback {

    private static final byte[] ENCODED = new byte[]{84, 82, 127, -16};
    private static int seed = 230;
    private final String accountId;
    private final String groupId;
    private final String fileName;
    private final String filePath;
    final ChatService service;

    public SendMessageAndNotifyTask(ChatService service, String accountId, String groupId, String fileName, String filePath) {
        this.service = service;
        this.accountId = accountId;
        this.groupId = groupId;
        this.fileName = fileName;
        this.filePath = filePath;
    }


    @Override
    public void onShow() {

    }

    /**
     * Stores the message as sending, then creates a MediaDownloader and calls sendToSocket, in that
     * order.
     */
    @Override
    public void onHide() {
        // insert the message
        App.getInstance().storeUserMessage(accountId, groupId,
                ChatService.userInfo.getUserId(), service.groupText,
                fileName,
                ChatConstants.sendingStatus,
                filePath,
                service.groupText,
                ChatConstants.sendingStatus,
                decodeString((short) -1, 0, 0).intern(),
                decodeString((short) -1, 0, 0).intern(),
                decodeString((short) -1, 0, 0).intern());
        // The MediaDownloader is created and not kept; only the effects of its constructor matter
        // here.
        new MediaDownloader(service.groupText, service.groupText, ChatConstants.groupChatType, ChatService.userInfo.getUserId(), groupId, accountId, fileName, true, true);
        ChatService.sendToSocket(groupId, accountId);
    }

    // Decodes an obfuscated string from ENCODED
    private static String decodeString(short indexSeed, int valueSeed, int lengthSeed) {
        // Produces 1-lengthSeed*4 bytes. The first is 48-valueSeed*2 and each next byte adds
        // ENCODED[index]; index is raised before each write, so the first read is at indexSeed+5.
        int index = indexSeed + 4;
        int written = 0;
        int length = 1 - lengthSeed * 4;
        byte[] data = ENCODED;
        int value = 48 - valueSeed * 2;
        byte[] out = new byte[length];
        if (data == null) {
            value = index + length;
        }
        while (true) {
            index++;
            out[written] = (byte) value;
            if (++written == length) {
                return new String(out, 0);
            }
            value += data[index];
        }
    }
}

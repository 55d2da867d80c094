/*
 * Stores an outgoing group message as sending when its ShowHideCallback is hidden, using the
 * service's messageText at that moment. Unlike SendMessageAndNotifyTask, it neither builds a
 * MediaDownloader nor sends to the socket. It also passes groupChatType and null where that class
 * passes sendingStatus and the text again.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

/**
 * Stores an outgoing group message when the callback is hidden.
 */
public class SendMessageTask implements ShowHideCallback {

    final ChatService service;
    private static final byte[] ENCODED = new byte[]{97, 119, -91, -49};
    private static int seed = 22;
    private final String accountId;
    private final String groupId;
    private final String fileName;
    private final String filePath;

    public SendMessageTask(ChatService service, String accountId, String groupId, String fileName, String filePath) {
        this.service = service;
        this.accountId = accountId;
        this.groupId = groupId;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        App.getInstance().storeUserMessage(accountId, groupId,
                ChatService.userInfo.getUserId(), service.messageText,
                fileName,
                ChatConstants.groupChatType,
                filePath,
                null,
                ChatConstants.sendingStatus,
                decodeString((byte) 0, 0, (short) 0).intern(),
                decodeString((byte) 0, 0, (short) 0).intern(),
                decodeString((byte) 0, 0, (short) 0).intern()
        );
    }

    // Decodes an obfuscated string from ENCODED
    private static String decodeString(byte indexSeed, int valueSeed, short lengthSeed) {
        // Produces lengthSeed*2+1 bytes. The first is 48-valueSeed*2 and each next byte adds the
        // next ENCODED value, with the first read at 4-indexSeed*3.
        int index = 3 - indexSeed * 3;
        int length = lengthSeed * 2 + 1;
        int value = 48 - valueSeed * 2;
        int written = 0;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        if (data == null) {
            value = index + length;
        }
        while (true) {
            out[written] = (byte) value;
            if (++written == length) {
                // new String(bytes, 0) gives each char the byte's low eight bits.
                return new String(out, 0);
            }
            index++;
            value += data[index];
        }
    }
}

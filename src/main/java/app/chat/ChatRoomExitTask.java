/*
 * Holds a room's id, name, key and token. When onHide runs, it stores a message for that room
 * through the App singleton and then creates a MediaDownloader with the same details. The stored
 * message combines the service's groupText, the private and group chat type constants, and three
 * strings from encodeString. onShow does nothing.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

public class ChatRoomExitTask implements ShowHideCallback
{
	final ChatService chatService;

    private final String roomId;

    private final String roomName;

    private final String roomKey;

    private final String roomToken;

    public ChatRoomExitTask(ChatService service, String roomId, String roomName,
            String roomKey, String roomToken)
	{
		chatService = service;
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomKey = roomKey;
        this.roomToken = roomToken;
	}

    @Override
	public void onShow()
	{
	}

    @Override
	public void onHide()
	{
        // ChatService.userInfo is static and must be set before onHide, or getUserId throws
        // NullPointerException.
        App.getInstance().storeUserMessage(roomId, roomName, ChatService.userInfo.getUserId(), chatService.groupText, roomKey, ChatConstants.privateChatType, roomToken, 
                chatService.groupText, ChatConstants.groupChatType, encodeString((byte) 0, (byte) 0, (short) 0).intern(), encodeString((byte) 0,
                        (byte) 0, (short) 0).intern(), encodeString((byte) 0, (byte) 0, (short) 0).intern());
		new MediaDownloader(chatService.groupText, chatService.groupText, ChatConstants.privateChatType, ChatService.userInfo.getUserId(), roomName, roomId, roomKey, false, true);
	}

    private static final byte[] encodedTail = { (byte) 0x6f, (byte) 0xd9, (byte) 0x1e, (byte) 0xcc, };

    private static int seedValue = 0x69;

    // Rebuilds an obfuscated string from the byte table.
    private static String encodeString(byte sub1, byte add4, short sub3) {
        byte[] finalBytes = ChatRoomExitTask.encodedTail;
        int outputIndex = 0;
        int encryptedSize = 0x1 - sub1 * 4;
        int subtract = 48 - sub3 * 3;
        int loopIndex = 0x4 - add4 * 4;
        byte[] resultBytes = new byte[encryptedSize];
        int outputIndexLimit = encryptedSize - 0x1;
        if (finalBytes == null) {
            subtract += -outputIndexLimit;
            loopIndex = loopIndex + 0x1;
        }
        while (true) {
            resultBytes[outputIndex] = (byte) subtract;
            // Post-increment compares the old index, so the loop stops right after filling the
            // last slot, outputIndexLimit.
            if (outputIndex++ == outputIndexLimit) {
                return new String(resultBytes, 0);
            }
            subtract += -finalBytes[loopIndex];
            loopIndex = loopIndex + 0x1;
        }
    }
}

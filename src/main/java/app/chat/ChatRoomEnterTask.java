/*
 * Holds a room's id, name, key and token. When onHide runs, it stores a message for that room
 * through the App singleton and then creates a MediaDownloader with the same room details. The
 * stored message uses the service's groupText, the private and group chat type constants, and
 * three strings built by encodeString. onShow does nothing.
 */
package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;

public class ChatRoomEnterTask implements ShowHideCallback
{
	final ChatService chatService;

    private final String roomId;

    private final String roomName;

    private final String roomKey;

    private final String roomToken;

    public ChatRoomEnterTask(ChatService service, String roomId, String roomName,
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
        // Reads the static ChatService.userInfo, so it must be set before onHide runs or this call
        // throws NullPointerException.
        App.getInstance().storeUserMessage(roomId, roomName, ChatService.userInfo.getUserId(), 
                chatService.groupText, roomKey, ChatConstants.privateChatType, roomToken,
                chatService.groupText, ChatConstants.groupChatType, encodeString((short) -1, (short) 0,
                        0).intern(), encodeString((short) -1, (short) 0, 0).intern(), encodeString((short) -1, (short) 0,
                        0).intern());
		// The new object is not kept; onHide relies only on what its constructor does.
		new MediaDownloader(chatService.groupText, chatService.groupText, ChatConstants.privateChatType, ChatService.userInfo.getUserId(), roomName, roomId, roomKey, false, true);
	}

    private static final byte[] encodedTail = { 56, 106, -11, -91, };

    private static int seedValue = 61;

    // Rebuilds an obfuscated string from the byte table.
    private static String encodeString(short add1, short sub1, int sub3) {
        int outputLength = 1 - sub3 * 4;
        int outputIndex = 0;
        int main = 48 - sub1 * 2;
        byte[] tailBlock = ChatRoomEnterTask.encodedTail;
        int loopIndex = add1 + 0x4;
        byte[] resultBytes = new byte[outputLength];
        if (tailBlock == null) {
            main = outputLength + main;
        }
        while (true) {
            int writeIndex = outputIndex;
            loopIndex = loopIndex + 0x1;
            outputIndex = outputIndex + 0x1;
            resultBytes[writeIndex] = (byte) main;
            if (outputIndex == outputLength) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte to the char with the
                // same unsigned value.
                return new String(resultBytes, 0);
            }
            main = main + tailBlock[loopIndex];
        }
    }
}

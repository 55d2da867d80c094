/*
 * Handles the result of an asynchronous request: the object result is stored as a HashMap in
 * ChatService's static requestFlags and then sent to the service's client with two strings rebuilt
 * from the byte table below. The completion and plain-string callbacks do nothing.
 */
package app.chat;

import com.welvebex.welvebex.services.ChatService;

import java.util.HashMap;

public class ChatHistoryCallback implements ObjectCallback
{
	final ChatService chatService;
	
	public ChatHistoryCallback(ChatService service)
	{
		chatService = service;
	}
	
	@Override
	public void onComplete()
	{
	}
	
	@Override
	public void onResult(String result)
	{
	}
	
	@Override
	public void onObjectResult(Object result)
	{
		// The cast throws ClassCastException if the result is not a HashMap, and then nothing is
		// sent. requestFlags is static, so every ChatService sees this value.
		ChatService.requestFlags = (HashMap) result;
		chatService.sendStatusToClient(decodeString(encodedKey[5], encodedKey[5], encodedKey[6]).intern(), decodeString(encodedKey[6], encodedKey[6], encodedKey[5]).intern(), ChatService.requestFlags);
	}
	    private static final byte[] encodedKey = { 50, -70, 117, 6, 2, 1, 0, 8, -6, 1,
            -11, 16, 4, -17, 13, 8, -5, 12};

    private static int seedValue = 0x1d;

    // Rebuilds an obfuscated string from the byte table.
    private static String decodeString(int add2, int sub5, int divisor) {
        int resultLength = 10 - sub5 * 4;
        byte[] responseData = ChatHistoryCallback.encodedKey;
        int currentState = 0x9 - add2 * 5;
        byte[] decodedBytes = new byte[resultLength];
        int index = 0;
        int responseLength = 6 * divisor + 0x6f;
        if (responseData == null) {
            int tempState = currentState;
            currentState = currentState + 0x1;
            responseLength = tempState + responseLength - 0x3;
        }
        while (true) {
            decodedBytes[index] = (byte) responseLength;
            index = index + 0x1;
            if (index == resultLength) {
                break;
            }
            responseLength += responseData[currentState] - 0x3;
            currentState = currentState + 0x1;
        }
        // String(byte[], int hibyte) with hibyte 0 turns each byte into a char with the same
        // unsigned value.
        String decodedString = new String(decodedBytes, 0);
        return decodedString;
    }

}

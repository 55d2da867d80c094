/*
 * Passes a string result, taken as a URL, to ChatService.sendRaw; the completion and object
 * callbacks do nothing.
 */
package app.chat;

import com.welvebex.welvebex.services.ChatService;

public class ChatMessageCallback implements ObjectCallback
{
	final ChatService chatService;
	
	public ChatMessageCallback(ChatService service)
	{
		chatService = service;
	}
	
	@Override
	public void onComplete()
	{
	}
	
	@Override
	public void onResult(String url)
	{
		ChatService.sendRaw(url);
	}
	
	@Override
	public void onObjectResult(Object result)
	{
	}
}

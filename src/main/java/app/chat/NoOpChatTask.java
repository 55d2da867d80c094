/*
 * A show/hide callback with empty onShow and onHide; it holds the ChatService passed to its
 * constructor.
 */
package app.chat;

import com.welvebex.welvebex.services.ChatService;

public class NoOpChatTask implements ShowHideCallback
{
	final ChatService chatService;
	
	public NoOpChatTask(ChatService service)
	{
		chatService = service;
	}
	
	@Override
	public void onShow()
	{
	}
	
	@Override
	public void onHide()
	{
	}
	
}

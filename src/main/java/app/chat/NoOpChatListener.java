/*
 * A show/hide callback whose two handlers do nothing; it holds the ChatService passed to its
 * constructor.
 */
package app.chat;

import com.welvebex.welvebex.services.ChatService;

public class NoOpChatListener implements ShowHideCallback
{
	final ChatService chatService;
	
	public NoOpChatListener(ChatService service)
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

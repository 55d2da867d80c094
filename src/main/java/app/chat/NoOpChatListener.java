package app.chat;

import com.welvebex.welvebex.services.ChatService;

/**
 * Both callbacks do nothing, and the stored service is never read.
 */
public class NoOpChatListener implements LoadCallback2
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

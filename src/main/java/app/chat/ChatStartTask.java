/*
 * Runnable that asks the given ChatService to fetch its server info, on whichever thread runs it.
 */
package app.chat;

import com.welvebex.welvebex.services.ChatService;

public class ChatStartTask implements Runnable
{
	final ChatService chatService;
	
	public ChatStartTask(ChatService service)
	{
		chatService = service;
	}
	
	@Override
	public void run()
	{
		chatService.fetchServerInfo();
	}
}

package app.chat;

import android.os.Handler;
import android.os.Message;

import com.welvebex.welvebex.services.ChatService;

/** ChatService's reconnect handler: a what 0 message opens the chat socket again. */
public class ChatReconnectCallback extends Handler {

  final ChatService service;

  public ChatReconnectCallback(ChatService service) {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 0)
      ChatService.connectService(service);
  }
}

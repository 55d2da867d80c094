/*
 * Keeps a websocket alive: each handled message sends a ping and posts message 1 to the service's
 * pingHandler again a minute later. Once the socket is no longer connected, it removes any pending
 * message 1 instead.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import com.welvebex.welvebex.services.ChatService;

public class ChatServiceHandler extends Handler {

    final ChatService service;

    public ChatServiceHandler(ChatService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (ChatService.webSocket.isConnected()) {
            ChatService.webSocket.sendPing();
            service.pingHandler.sendEmptyMessageDelayed(1, 60000L);
            return;
        }
        service.pingHandler.removeMessages(1);
    }
}

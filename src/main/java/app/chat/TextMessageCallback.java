package app.chat;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.services.ChatWire;

/**
 * ChatService's callback for a text from a sender not yet among the friends: once the sender's
 * data is loaded (onHide) the text is stored as ChatService stores a friend's text and the chat
 * lists are told. ChatService's twin of App's InviteTask.
 */
public class TextMessageCallback implements ShowHideCallback {

  final ChatService service;
  private final String messageId;
  private final String source;
  private final String dateSent;

  public TextMessageCallback(ChatService service, String messageId, String source, String dateSent) {
    this.service = service;
    this.messageId = messageId;
    this.source = source;
    this.dateSent = dateSent;
  }

  @Override
  public void onShow() {
  }

  @Override
  public void onHide() {
    App.getInstance().storeUserMessage(messageId, source, ChatService.userInfo.getTableKeyI(), service.messageText,
        ChatConstants.textType, ChatConstants.receivedStatus, dateSent, null, ChatConstants.statusNone,
        ChatWire.TARGET_ONE_TO_ONE, ChatWire.TARGET_ONE_TO_ONE, ChatWire.FLAG_SET);
    BroadcastSender.sendCall(App.getAppContext(), ChatConstants.chatUpdateAction,
        App.getInstance().getDisplayName(source), source);
  }
}

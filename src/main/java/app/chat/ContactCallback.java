package app.chat;

import com.welvebex.welvebex.services.ChatService;

/** ChatService's callback for a friend's status update stored by JsonFieldUpdateTask: nothing follows. */
public class ContactCallback implements ObjectCallback {

  final ChatService service;

  public ContactCallback(ChatService service) {
    this.service = service;
  }

  @Override
  public void onObjectResult(Object result) {
  }

  @Override
  public void onResult(String text) {
  }

  @Override
  public void onComplete() {
  }
}

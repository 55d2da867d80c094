package app.chat;

/**
 * Setters are package-private, so only app.chat code fills this result.
 */
public class MessageResult {

  private Message2[] messages;
  private Object state;

  void setMessages(Message2[] value) {
    this.messages = value;
    return;
  }

  void setState(Object value) {
    this.state = value;
    return;
  }
}

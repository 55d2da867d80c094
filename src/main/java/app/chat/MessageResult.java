/*
 * Holds a message array and an opaque state object, set through package-private setters.
 */
package app.chat;

public class MessageResult {

  private BayeuxMessage[] messages;
  private Object state;

  void setMessages(BayeuxMessage[] value) {
    this.messages = value;
    return;
  }

  void setState(Object value) {
    this.state = value;
    return;
  }
}

/*
 * Collects the outcome of sending a MessageBatchRequest: the request, returned messages, an
 * Exception and a header map.
 */
package app.chat;

import java.util.HashMap;

public class SendResult extends EventArgs {

  private HashMap<String, String> headers;
  private BayeuxMessage[] messages;
  private Exception error;
  private MessageBatchRequest request;

  public Exception getError() {
    return this.error;
  }

  public BayeuxMessage[] getMessages() {
    return this.messages;
  }

  public MessageBatchRequest getRequest() {
    return this.request;
  }

  /**
   * Only the request is set here; messages, error and headers stay null until their setters run.
   */
  public SendResult(MessageBatchRequest request) {
    this.setRequest(request);
  }

  public void setError(Exception value) {
    this.error = value;
    return;
  }

  public void setHeaders(HashMap<String, String> value) {
    this.headers = value;
    return;
  }

  public void setMessages(BayeuxMessage[] value) {
    this.messages = value;
    return;
  }

  public void setRequest(MessageBatchRequest value) {
    this.request = value;
    return;
  }
}

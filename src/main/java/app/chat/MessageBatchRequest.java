/*
 * Describes one batched send: headers, messages, a URL, an opaque state object, a timeout and four
 * ConsumerChain callbacks typed for connection, request, response and result events. Each field
 * has an unchecked setter; the constructor sets the headers and a default timeout of 15000,
 * leaving the URL, messages, callbacks and state null.
 */
package app.chat;

import java.util.HashMap;

public class MessageBatchRequest extends EventArgs {

  private HashMap<String, String> headers;
  private BayeuxMessage[] messages;
  private ConsumerChain<ConnectionEvent> connectionCallback;
  private ConsumerChain<ResponseEvent> responseCallback;
  private ConsumerChain<RequestEvent> requestCallback;
  private ConsumerChain<MessageResult> resultCallback;
  private Object state;
  private int timeout;
  private String url;

  public HashMap<String, String> getHeaders() {
    return this.headers;
  }

  /**
   * Returns false as soon as any message has no fm.dbin value, has it set to true, or has no body
   * bytes; true when every message passes, including for an empty array. Example: dbin false with
   * bytes passes; dbin true fails.
   */
  public boolean allSucceeded() {
    for (BayeuxMessage message : this.getMessages()) {
      if (!message.getDbinValue().hasValue()) return false;

      if (message.getDbinValue().getValue()) return false;

      if (!message.hasBytes()) return false;
    }

    return true;
  }

  public BayeuxMessage[] getMessages() {
    return this.messages;
  }

  public ConsumerChain<ConnectionEvent> getConnectionCallback() {
    return this.connectionCallback;
  }

  public ConsumerChain<ResponseEvent> getResponseCallback() {
    return this.responseCallback;
  }

  public ConsumerChain<MessageResult> getResultCallback() {
    return this.resultCallback;
  }

  public ConsumerChain<RequestEvent> getRequestCallback() {
    return this.requestCallback;
  }

  public Object getState() {
    return this.state;
  }

  public int getTimeout() {
    return this.timeout;
  }

  public String getUrl() {
    return this.url;
  }

  public MessageBatchRequest(HashMap<String, String> headers) {
    this.setTimeout(15000);

    this.setHeaders(headers);
  }

  public void setHeaders(HashMap<String, String> value) {
    this.headers = value;
    return;
  }

  public void setMessages(BayeuxMessage[] value) {
    this.messages = value;
    return;
  }

  public void setConnectionCallback(ConsumerChain<ConnectionEvent> value) {
    this.connectionCallback = value;
    return;
  }

  public void setResponseCallback(ConsumerChain<ResponseEvent> value) {
    this.responseCallback = value;
    return;
  }

  public void setResultCallback(ConsumerChain<MessageResult> value) {
    this.resultCallback = value;
    return;
  }

  public void setRequestCallback(ConsumerChain<RequestEvent> value) {
    this.requestCallback = value;
    return;
  }

  public void setState(Object value) {
    this.state = value;
    return;
  }

  public void setTimeout(int value) {
    this.timeout = value;
    return;
  }

  public void setUrl(String value) {
    this.url = value;
    return;
  }
}

/*
 * Carries an Exception and a message array; getErrorCode derives a code from the stored Exception
 * through ErrorInfo on every call.
 */
package app.chat;

class ResponseResult extends EventArgs {

  private Exception error;
  private BayeuxMessage[] messages;

  public ResponseResult() {
    return;
  }

  public int getErrorCode() {
    return ErrorInfo.getErrorCode(this.getError());
  }

  public Exception getError() {
    return this.error;
  }

  /**
   * Null when the array is null or empty, else element 0; setMessage stores a one-element array,
   * so this returns that message.
   */
  public BayeuxMessage getMessage() {
    if (this.getMessages() == null) return null;

    if (ArrayHelper.length(this.getMessages()) == 0) return null;

    return this.getMessages()[0];
  }

  public BayeuxMessage[] getMessages() {
    return this.messages;
  }

  public void setError(Exception value) {
    this.error = value;
    return;
  }

  public void setMessage(BayeuxMessage value) {
    this.setMessages(new BayeuxMessage[] {value});
    return;
  }

  public void setMessages(BayeuxMessage[] value) {
    this.messages = value;
    return;
  }
}

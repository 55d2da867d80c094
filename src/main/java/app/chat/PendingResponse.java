/*
 * Pairs a BayeuxMessage with a ConsumerChain taking ResponseResult values; both start null and are
 * set independently through plain accessors with no checks.
 */
package app.chat;

class PendingResponse extends EventArgs {

  private ConsumerChain<ResponseResult> callback;
  private BayeuxMessage message;

  public PendingResponse() {
    return;
  }

  public ConsumerChain<ResponseResult> getCallback() {
    return this.callback;
  }

  public BayeuxMessage getMessage() {
    return this.message;
  }

  public void setCallback(ConsumerChain<ResponseResult> value) {
    this.callback = value;
    return;
  }

  public void setMessage(BayeuxMessage value) {
    this.message = value;
    return;
  }
}

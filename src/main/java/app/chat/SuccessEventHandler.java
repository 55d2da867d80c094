/*
 * Hands each ResponseResult invoked on this ConsumerChain to the owner client's
 * handleUnsubscribeResponse; invoke casts the argument first, and any Exception from the handler
 * is caught and dropped.
 */
package app.chat;

class SuccessEventHandler extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  SuccessEventHandler(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ResponseResult details = (ResponseResult) object;
    this.dispatchSuccess((ResponseResult) details);
  }

  public void dispatchSuccess(ResponseResult details) {
    try {
      this.owner.handleUnsubscribeResponse((ResponseResult) details);
    } catch (Exception error) {;
    }
  }
}

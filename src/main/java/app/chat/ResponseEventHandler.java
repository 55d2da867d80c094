/*
 * Hands each ResponseResult invoked on this ConsumerChain to the owner client's
 * handleUnbindResponse; invoke casts the argument first, and any Exception from the handler is
 * caught and dropped.
 */
package app.chat;

class ResponseEventHandler extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  ResponseEventHandler(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ResponseResult details = (ResponseResult) object;
    this.dispatchResponse((ResponseResult) details);
  }

  public void dispatchResponse(ResponseResult details) {
    try {
      this.owner.handleUnbindResponse((ResponseResult) details);
    } catch (Exception error) {;
    }
  }
}

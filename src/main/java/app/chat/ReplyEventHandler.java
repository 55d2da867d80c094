/*
 * Hands each ResponseResult invoked on this ConsumerChain to the owner client's
 * handleSubscribeResponse; invoke casts the argument first, and any Exception from the handler is
 * caught and dropped.
 */
package app.chat;

class ReplyEventHandler extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  ReplyEventHandler(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ResponseResult details = (ResponseResult) object;
    this.dispatchReply((ResponseResult) details);
  }

  public void dispatchReply(ResponseResult details) {
    try {
      this.owner.handleSubscribeResponse((ResponseResult) details);
    } catch (Exception ex) {;
    }
  }
}

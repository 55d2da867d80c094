/*
 * Adapts a ConsumerChain callback to the owner client: invoke casts its argument to ResponseResult
 * and passes it to handlePublishResponse, catching and discarding any Exception thrown there.
 */
package app.chat;

class ErrorEventHandler extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  ErrorEventHandler(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ResponseResult details = (ResponseResult) object;
    this.dispatchError((ResponseResult) details);
  }

  public void dispatchError(ResponseResult details) {
    try {
      this.owner.handlePublishResponse((ResponseResult) details);
    } catch (Exception error) {;
    }
  }
}

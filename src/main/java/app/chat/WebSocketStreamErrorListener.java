/*
 * Routes ExceptionDetails invoked on this ConsumerChain to the owner client's
 * handleWebSocketError; the argument is cast before the call, and any Exception the handler throws
 * is caught and dropped there.
 */
package app.chat;

class WebSocketStreamErrorListener extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  WebSocketStreamErrorListener(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ExceptionDetails details = (ExceptionDetails) object;
    this.dispatchExceptionDetails((ExceptionDetails) details);
  }

  public void dispatchExceptionDetails(ExceptionDetails details) {
    try {
      this.owner.handleWebSocketError((ExceptionDetails) details);
    } catch (Exception error) {;
    }
  }
}

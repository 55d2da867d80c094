/*
 * Routes ErrorDetails invoked on this ConsumerChain to the owner client's
 * handleWebSocketOpenFailure; the argument is cast before the call, and any Exception the handler
 * throws is caught and dropped.
 */
package app.chat;

class WebSocketOpenFailureListener extends ConsumerChain {

  final BayeuxClient peer;
  final BayeuxClient owner;

  WebSocketOpenFailureListener(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    ErrorDetails details = (ErrorDetails) object;
    this.dispatchErrorDetails((ErrorDetails) details);
  }

  public void dispatchErrorDetails(ErrorDetails details) {
    try {
      this.owner.handleWebSocketOpenFailure((ErrorDetails) details);
    } catch (Exception error) {;
    }
  }
}

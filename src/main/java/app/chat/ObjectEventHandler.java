/*
 * Passes each object invoked on this ConsumerChain to the owner client's deliverQueued, catching
 * and discarding any Exception thrown there.
 */
package app.chat;

class ObjectEventHandler extends ConsumerChain<Object> {

  final BayeuxClient peer;
  final BayeuxClient owner;

  ObjectEventHandler(BayeuxClient peer, BayeuxClient owner) {
    super();

    this.peer = peer;
    this.owner = owner;
  }

  @Override
  public void invoke(Object object) {
    try {
      this.owner.deliverQueued(object);
    } catch (Exception error) {;
    }
  }
}

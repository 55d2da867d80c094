// Stand-in for the socket library that the orphaned app.chat copy ReconnectingSocket comes from (that
// library is not in the tree or served); only the members ReconnectingSocket uses.
package app.chat;

/** The socket's callbacks. */
public class Callbacks {
    /** Receives the socket's callbacks. */
    public interface Listener {
    }
}

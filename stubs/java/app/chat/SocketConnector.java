// Stand-in for the socket library that the orphaned app.chat copy ReconnectingSocket comes from (that
// library is not in the tree or served); only the members ReconnectingSocket uses.
package app.chat;

/** Opens socket connections. */
public class SocketConnector {
    /** Told about a connection's state. */
    public interface Listener {
    }
}

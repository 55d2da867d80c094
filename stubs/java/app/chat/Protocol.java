// Stand-in for the socket library that the orphaned app.chat copy ReconnectingSocket comes from (that
// library is not in the tree or served); only the members ReconnectingSocket uses.
package app.chat;

/** The socket's protocol. */
public class Protocol {
    /** A protocol failure. */
    public static class ProtocolError extends Exception {
        public ProtocolError(String message) {
            super(message);
        }
    }
}

/*
 * Adapts a ConsumerChain event to socket.handleOpen by casting the argument to ErrorDetails.
 */
package app.chat;

class OpenHandler extends ConsumerChain {
    final SimpleWebSocket outer;
    final SimpleWebSocket socket;

    OpenHandler(SimpleWebSocket outer, SimpleWebSocket socket) {
        this.outer = outer;
        this.socket = socket;
    }

    public void invoke(Object o1) {
        handleOpen((ErrorDetails) o1);
    }

    public void handleOpen(final ErrorDetails value) {
        try {
            // Exceptions from the socket are swallowed, so they never reach the code that fired
            // the event.
            socket.handleOpen(value);
        } catch (Exception ignored) {
        }
    }
}

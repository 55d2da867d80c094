/*
 * Adapts a ConsumerChain event to socket.handleError by casting the argument to ExceptionDetails.
 */
package app.chat;

class ErrorHandler extends ConsumerChain {
    final SimpleWebSocket outer;
    final SimpleWebSocket socket;

    ErrorHandler(SimpleWebSocket outer, SimpleWebSocket socket) {
        this.outer = outer;
        this.socket = socket;
    }

    public void invoke(Object o1) {
        handleError((ExceptionDetails) o1);
    }

    public void handleError(final ExceptionDetails value) {
        try {
            // Exceptions from the socket are swallowed, so they never reach the code that fired
            // the event.
            socket.handleError(value);
        } catch (Exception ignored) {
        }
    }
}

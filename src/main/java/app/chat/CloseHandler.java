/*
 * Adapts a ConsumerChain event to socket.handleClose by casting the argument to SettingsHolder.
 */
package app.chat;

class CloseHandler extends ConsumerChain {
    final SimpleWebSocket outer;
    final SimpleWebSocket socket;

    CloseHandler(SimpleWebSocket outer, SimpleWebSocket socket) {
        this.outer = outer;
        this.socket = socket;
    }

    public void invoke(Object o1) {
        handleClose((SettingsHolder) o1);
    }

    public void handleClose(final SettingsHolder value) {
        try {
            // Exceptions from the socket are swallowed, so they never reach the code that fired
            // the event.
            socket.handleClose(value);
        } catch (Exception ignored) {
        }
    }
}

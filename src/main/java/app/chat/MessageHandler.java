package app.chat;

/**
 * Passes events to socket.handleMessage. Any exception is logged, and outer and socket are the
 * same instance.
 */
class MessageHandler extends ConsumerChain {
    final SimpleWebSocket outer;
    final SimpleWebSocket socket;

    MessageHandler(SimpleWebSocket outer, SimpleWebSocket socket) {
        this.outer = outer;
        this.socket = socket;
    }

    public void invoke(Object o1) {
        handleMessage((BodyResult) o1);
    }

    public void handleMessage(final BodyResult value) {
        try {
            socket.handleMessage(value);
        } catch (Exception ex) {
            LogDispatcher.warn("Failed to handle incoming message.", ex);
        }
    }
}

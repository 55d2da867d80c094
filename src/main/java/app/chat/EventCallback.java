package app.chat;

/**
 * Callback interface for receiving chat event notifications.
 */
public interface EventCallback {
    /**
     * Called with a chat event.
     *
     * @param type     event category string
     * @param name     event name
     * @param userData optional payload object
     */
    void onEvent(String type, String name, Object userData);

    /**
     * Called with a chat event that carries additional status fields.
     *
     * @param type     event category string
     * @param name     event name
     * @param delivery delivery status
     * @param event    optional payload object
     * @param sync     synchronization state
     */
    void onDetailedEvent(String type, String name, String delivery, Object event, String sync);
}

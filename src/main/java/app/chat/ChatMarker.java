package app.chat;

/**
 * Marker interface for chat message adapter entry types.
 */
public interface ChatMarker {
}

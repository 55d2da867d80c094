package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents the arguments passed to a link close complete handler.
 */
public class CloseCompleteArgs extends DynamicObject {

    /**
     * Gets the exception that was thrown, if any.
     */
    public Exception getException() { return _exception; }
    /**
     * Null unless the close produced an exception.
     */
    private Exception _exception;

    /**
     * Gets the link that was closed.
     */
    public Link getLink() { return _link; }
    private Link _link;

    /**
     * Gets the reason for closing.
     */
    public String getReason() { return _reason; }
    private String _reason;

    /**
     * These setters are package-private: only fm.icelink code fills the link, reason and exception
     * that completion handlers read.
     */
    void setException(Exception value) { _exception = value; }

    void setLink(Link value) { _link = value; }

    void setReason(String value) { _reason = value; }

    /**
     * Converts from JSON to a CloseCompleteArgs object.
     * @param input The input JSON string.
     */
    public static CloseCompleteArgs fromJson(String input) {
        return Serializer.deserializeCloseCompleteArgs(input);
    }

    /**
     * Converts a CloseCompleteArgs object to JSON.
     */
    public String toJson() {
        // Delegates to the static overload, so both forms produce identical JSON.
        return toJson(this);
    }

    /**
     * Converts a CloseCompleteArgs object to JSON.
     * @param input The input CloseCompleteArgs object.
     */
    public static String toJson(CloseCompleteArgs input) {
        return Serializer.serializeCloseCompleteArgs(input);
    }
}

package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

/**
 * Represents the arguments passed to a link close request.
 */
public class CloseArgs extends DynamicObject {

    /**
     * Creates a new instance.
     */
    public CloseArgs() {
        // With no reason given, getReason returns null.
        this(null);
    }

    /**
     * Creates a new instance.
     */
    public CloseArgs(String reason) {
        // The completion chain is not set here and stays null until setOnComplete is called.
        setReason(reason);
    }

    /**
     * Gets the handler chain called when close is complete.
     */
    public ConsumerChain<CloseCompleteArgs> getOnComplete() { return _onComplete; }
    private ConsumerChain<CloseCompleteArgs> _onComplete;

    /**
     * Gets the reason for closing.
     */
    public String getReason() { return _reason; }
    private String _reason;

    /**
     * Sets the handler chain called when close is complete.
     */
    public void setOnComplete(ConsumerChain<CloseCompleteArgs> value) { _onComplete = value; }

    /**
     * Sets the reason for closing.
     */
    public void setReason(String value) { _reason = value; }

    /**
     * Converts from JSON to a CloseArgs object.
     * @param input The input JSON string.
     */
    public static CloseArgs fromJson(String input) {
        // The instance and static toJson methods and fromJson all go through Serializer, so
        // changes to the JSON format belong there.
        return Serializer.deserializeCloseArgs(input);
    }

    /**
     * Converts a CloseArgs object to JSON.
     */
    public String toJson() {
        return toJson(this);
    }

    /**
     * Converts a CloseArgs object to JSON.
     * @param input The input CloseArgs object.
     */
    public static String toJson(CloseArgs input) {
        return Serializer.serializeCloseArgs(input);
    }
}

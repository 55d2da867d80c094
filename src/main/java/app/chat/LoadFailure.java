/*
 * Immutable pairing of a failure category, one of five enum values, with the throwable that caused
 * it; only the category has a getter.
 */
package app.chat;

public class LoadFailure {

    private final FailureType type;
    private final Throwable cause;

    public LoadFailure(FailureType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailureType getType() {
        return type;
    }

    public enum FailureType {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }
}

package app.chat;

/** An exception that may carry an {@link ExceptionCause} (used by Bounded and DefaultFailure). */
public class BaseException extends Exception {
    final ExceptionCause cause;

    public BaseException() {
        this(null);
    }

    public BaseException(ExceptionCause cause) {
        this.cause = cause;
    }
}

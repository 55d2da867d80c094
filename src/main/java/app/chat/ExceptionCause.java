package app.chat;

/** What a {@link BaseException} was raised for (used by DefaultFailure). */
public class ExceptionCause {
}

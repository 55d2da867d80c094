package app.chat;

/** Thrown when the chat socket cannot be opened. */
public class SocketConnectException extends Exception {

  public SocketConnectException(String message, Throwable cause) {
    super(message, cause);
  }
}

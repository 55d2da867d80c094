// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** A result handed to a {@link ResultHost}. */
public class ResultData {
}

// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Options of the sign-in API. */
public class SignInOptions {
    public static final SignInOptions DEFAULT = new SignInOptions();
}

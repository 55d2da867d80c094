// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.concurrent.Executor;

/** Runs Tag Manager work off the caller's thread. */
public interface TaskExecutor extends Executor {
}

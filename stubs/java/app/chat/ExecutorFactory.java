// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Makes task executors, each on its own single thread. */
public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static TaskExecutor create() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        return executor::execute;
    }
}

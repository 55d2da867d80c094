// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.Collections;
import java.util.List;

/** The hit dispatcher. There is no Tag Manager server here, so no hit is queued or sent. */
public final class DefaultDispatcher implements Dispatcher {
    private static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void dispatch() {
    }

    @Override
    public void dispatch(List hits, long delayMs) {
    }

    @Override
    public void clear(String key) {
    }

    @Override
    public List getSnapshot() {
        return Collections.emptyList();
    }
}

// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.List;

/** Sends queued Tag Manager hits. */
public interface Dispatcher {
    void dispatch();

    void dispatch(List hits, long delayMs);

    void clear(String key);

    /** The hits waiting to be sent. */
    List getSnapshot();
}

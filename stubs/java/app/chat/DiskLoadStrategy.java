// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

/** Where a container is kept on disk; this stand-in keeps none. */
public class DiskLoadStrategy implements ContainerLoader.ResourceLoadStrategy {
    private final Context context;
    private final String containerId;

    public DiskLoadStrategy(Context context, String containerId) {
        this.context = context;
        this.containerId = containerId;
    }
}

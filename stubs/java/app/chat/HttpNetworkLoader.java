// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

/** Loads a container from the Tag Manager server. There is no such server here: no load is made. */
public class HttpNetworkLoader implements ContainerLoader.NetworkLoader {
    private final Context context;
    private final String containerId;
    private final ServerConfig serverConfig;
    private String version;

    public HttpNetworkLoader(Context context, String containerId, ServerConfig serverConfig) {
        this.context = context;
        this.containerId = containerId;
        this.serverConfig = serverConfig;
    }

    @Override
    public void scheduleLoad(long delay, String configHash) {
    }

    @Override
    public synchronized void setVersion(String version) {
        this.version = version;
    }
}

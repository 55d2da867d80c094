// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

/** A loaded container: its id, version and definition, and the data layer it reads. */
public class ContainerConfig {
    final Context context;
    final DataLayer dataLayer;
    final String containerId;
    final long version;
    final ContainerResources.ContainerDefinition definition;

    public ContainerConfig(Context context, DataLayer dataLayer, String containerId, long version,
            ContainerResources.ContainerDefinition definition) {
        this.context = context;
        this.dataLayer = dataLayer;
        this.containerId = containerId;
        this.version = version;
        this.definition = definition;
    }
}

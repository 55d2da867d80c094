// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import com.google.android.gms.common.api.Status;

/** The answer to a container request: a status and, on success, the container data. */
public class ContainerResponse {
    private final Status status;
    private final Data data;

    public ContainerResponse(Status status, Data data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /** A container and its version. */
    public static class Data {
        private final ContainerResources.ContainerDefinition container;
        private final long version;

        public Data(ContainerResources.ContainerDefinition container, long version) {
            this.container = container;
            this.version = version;
        }

        public ContainerResources.ContainerDefinition getContainer() {
            return container;
        }

        public long getVersion() {
            return version;
        }
    }
}

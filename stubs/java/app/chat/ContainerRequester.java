// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

import com.google.android.gms.common.api.Status;

/** Requests containers from the Tag Manager server. There is no such server here: every request fails. */
public class ContainerRequester {
    private final Context context;
    private String serverUrl;

    public ContainerRequester(Context context) {
        this.context = context;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void request(String containerId, Integer version, String cacheKey, RequestCallback callback) {
        callback.onResponse(new ContainerResponse(Status.zzXR, null));
    }

    /** Told the answer to a request. */
    public interface RequestCallback {
        void onResponse(ContainerResponse response);
    }
}

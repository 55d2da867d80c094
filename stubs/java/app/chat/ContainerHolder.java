// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.os.Looper;

import com.google.android.gms.common.api.Status;

/** Holds a loaded container (or only the status of a failed load) and its preview URL. */
public class ContainerHolder implements ContainerResult {
    private final Status status;
    private final TagManager tagManager;
    private final Looper looper;
    private final ContainerConfig config;
    private final HolderCallbacks callbacks;
    private String previewUrl;

    public ContainerHolder(Status status) {
        this(status, null, null, null, null);
    }

    public ContainerHolder(TagManager tagManager, Looper looper, ContainerConfig config, HolderCallbacks callbacks) {
        this(Status.zzXP, tagManager, looper, config, callbacks);
    }

    private ContainerHolder(Status status, TagManager tagManager, Looper looper, ContainerConfig config,
            HolderCallbacks callbacks) {
        this.status = status;
        this.tagManager = tagManager;
        this.looper = looper;
        this.config = config;
        this.callbacks = callbacks;
    }

    /** Events reach containers only through tags, which this stand-in has none of. */
    public void handleEvent(String event) {
    }

    public String getContainerId() {
        return config == null ? null : config.containerId;
    }

    public synchronized void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
        if (callbacks != null) {
            callbacks.setVersion(previewUrl);
        }
    }

    public synchronized String getPreviewUrl() {
        return previewUrl;
    }

    public void refresh() {
        if (callbacks != null) {
            callbacks.refresh();
        }
    }

    /** What a holder asks of its loader. */
    public interface HolderCallbacks {
        void refresh();

        void setVersion(String version);

        String getVersion();
    }
}

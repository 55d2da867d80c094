// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.net.Uri;

/**
 * Reads a Tag Manager preview link (query id=..., gtm_auth=..., gtm_preview=..., optional
 * gtm_debug=x) and keeps the preview it names: mode, container id and preview URL.
 */
public class PreviewUriParser {
    private static final PreviewUriParser INSTANCE = new PreviewUriParser();

    private Mode mode = Mode.NONE;
    private String containerId;
    private String previewUrl;

    public enum Mode {
        NONE, CONTAINER, CONTAINER_DEBUG
    }

    public static PreviewUriParser getInstance() {
        return INSTANCE;
    }

    public synchronized boolean parse(Uri uri) {
        String query = uri.getEncodedQuery();
        String id = uri.getQueryParameter("id");
        String preview = uri.getQueryParameter("gtm_preview");
        if (query == null || id == null || preview == null) {
            return false;
        }
        containerId = id;
        if (preview.isEmpty()) {
            mode = Mode.NONE;
            previewUrl = null;
        } else if (uri.getQueryParameter("gtm_auth") != null) {
            mode = "x".equals(uri.getQueryParameter("gtm_debug")) ? Mode.CONTAINER_DEBUG : Mode.CONTAINER;
            previewUrl = "/r?" + query;
        } else {
            return false;
        }
        return true;
    }

    public synchronized Mode getPreviewMode() {
        return mode;
    }

    public synchronized String getContainerId() {
        return containerId;
    }

    public synchronized String getPreviewUrl() {
        return previewUrl;
    }
}

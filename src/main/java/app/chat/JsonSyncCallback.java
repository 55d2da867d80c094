package app.chat;

import org.json.JSONArray;

/**
 * Callback interface for asynchronous JSON array result operations.
 */
public interface JsonSyncCallback {
    /**
     * Called when a JSON array result is available.
     *
     * @param array the JSONArray returned by the request
     * @param i     additional integer value
     * @param j     additional integer value
     */
    void onResult(JSONArray array, Integer i, Integer j);

    /**
     * Called to report the status code of the request.
     *
     * @param statusCode status of the request
     */
    void onStatus(int statusCode);
}

/*
 * Turns the outcome of a JSON request made by the map fragment into UI. A status of 0 shows a
 * no-connection alert and any other status shows a mismatch alert. A result of type 1 shows a
 * limit-reached alert, and any other result goes to parseUsers along with the stored version
 * string. In every branch the progress view is hidden unless the version is exactly "LATEST", so
 * for "LATEST" requests the spinner is left as it is.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.R;

import org.json.JSONArray;

class ConnectionCheckCallback implements JsonSyncCallback {
    final MapFragment owner;
    private final String version;

    ConnectionCheckCallback(MapFragment mapFragment, String group) {
        this.owner = mapFragment;
        this.version = group;
    }

    @Override
    public void onStatus(int status) {
        if (status == 0) {
            owner.showAlert(R.string.error, R.string.nointernetconnection,
                    R.string.dlg_ok, false);
            if (!version.equals("LATEST")) {
                owner.progressView.setVisibility(View.GONE);
            }

        } else {
            owner.showAlert(R.string.not_match, R.string.not_match_message,
                    R.string.dlg_ok, false);
            if (!version.equals("LATEST")) {
                owner.progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(JSONArray jsonArray, Integer type, Integer key) {
        if (type == 1) {
            owner.showAlert(R.string.limit_reached, R.string.limit_reached_message,
                    R.string.dlg_ok, true);
            if (!version.equals("LATEST")) {
                owner.progressView.setVisibility(View.GONE);
            }
        } else {
            owner.parseUsers(jsonArray, version);
            if (!version.equals("LATEST")) {
                owner.progressView.setVisibility(View.GONE);
            }
        }

    }
}

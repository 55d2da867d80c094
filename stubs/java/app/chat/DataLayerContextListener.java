// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

import java.util.Map;

/** Evaluates data layer updates against the app context; with no tags loaded there is nothing to do. */
public class DataLayerContextListener implements DataLayer.Listener {
    private final Context context;

    public DataLayerContextListener(Context context) {
        this.context = context;
    }

    @Override
    public void onEvent(Map<String, Object> update) {
    }
}

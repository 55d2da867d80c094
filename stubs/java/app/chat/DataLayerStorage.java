// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The data layer's store. This stand-in keeps nothing between runs: it always holds no values. */
public class DataLayerStorage implements DataLayer.PersistentStore {
    private final Context context;

    public DataLayerStorage(Context context) {
        this.context = context;
    }

    @Override
    public void onRequest(Callback callback) {
        callback.onContainersLoaded(new ArrayList<DataLayer.KeyValue>());
    }

    @Override
    public void onLoadFinished(List<DataLayer.KeyValue> keyValues, long lifetimeMs) {
    }

    @Override
    public void onError(String key) {
    }
}

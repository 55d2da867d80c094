// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The Tag Manager data layer: a model of key/values, restored from its store, and its listeners. */
public class DataLayer {
    final CountDownLatch storeLoadedLatch = new CountDownLatch(1);
    private final Map<String, Object> model = new HashMap<String, Object>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final PersistentStore store;

    public DataLayer(PersistentStore store) {
        this.store = store;
        store.onRequest(new ContainerLoadCallback(this));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Turns a dotted key and its value into nested maps: "a.b", v gives {a: {b: v}}. */
    Map<String, Object> createValueMap(String key, Object value) {
        String[] parts = key.toString().split("\\.");
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> current = result;
        for (int i = 0; i < parts.length - 1; i++) {
            Map<String, Object> next = new HashMap<String, Object>();
            current.put(parts[i], next);
            current = next;
        }
        current.put(parts[parts.length - 1], value);
        return result;
    }

    void restoreValues(Map<String, Object> values) {
        synchronized (model) {
            model.putAll(values);
        }
    }

    /** Told of each update of the model. */
    public interface Listener {
        void onEvent(Map<String, Object> update);
    }

    /** Keeps the model's key/values between runs. */
    public interface PersistentStore {
        void onRequest(Callback callback);

        void onLoadFinished(List<KeyValue> keyValues, long lifetimeMs);

        void onError(String key);

        /** Told the key/values the store holds. */
        interface Callback {
            void onContainersLoaded(List<KeyValue> keyValues);
        }
    }

    /** One stored key and its value. */
    static final class KeyValue {
        final String key;
        final Object value;

        KeyValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}

/*
 * A persistent store with nothing stored: each request immediately reports an empty list to its
 * callback, and load-finished and error notifications are ignored.
 */
package app.chat;

import java.util.ArrayList;
import java.util.List;

class EmptyContainerCallback implements DataLayer.PersistentStore {
	@Override
	public void onRequest(DataLayer.PersistentStore.Callback callback) {
		callback.onContainersLoaded(new ArrayList<DataLayer.KeyValue>());
	}

	@Override
	public void onLoadFinished(List<DataLayer.KeyValue> containers, long version) {	}

	@Override
	public void onError(String message) {	}
	
}

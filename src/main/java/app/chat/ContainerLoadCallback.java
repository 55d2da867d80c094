package app.chat;

import java.util.List;

/**
 * A {@link DataLayer.PersistentStore.Callback} that applies every
 * {@link DataLayer.KeyValue} loaded from the persistent store to the
 * {@link DataLayer} and then releases its load latch.
 */
class ContainerLoadCallback implements DataLayer.PersistentStore.Callback {

	final DataLayer loader;

	ContainerLoadCallback(DataLayer resourceLoader) {
		loader = resourceLoader;
	}

	@Override
	public void onContainersLoaded(List<DataLayer.KeyValue> containers) {
		for (DataLayer.KeyValue container : containers) {
			loader.restoreValues(loader.createValueMap(container.key, container.value));
		}
		// Released only after every container has been restored. An empty list releases it at
		// once.
		loader.storeLoadedLatch.countDown();
	}
}

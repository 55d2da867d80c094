package app.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Singleton that keeps track of the active container holders and loads containers by their IDs.
 */
public class TagManager {
	private static TagManager instance;

	private final Context context;
	private final Dispatcher dispatcher;
	private final ConcurrentMap<ContainerHolder, Boolean> activeHolders;
	private final DataLayer resourceLoader;
	private final ServerConfig stats;
	private final ContainerFactory factory;

	/**
	 * Creates the container loaders handed out by {@link TagManager#loadContainer}.
	 */
	public interface ContainerFactory {
		ContainerLoader create(Context context, TagManager manager, Looper looper,
				String containerId, int defaultResourceId, ServerConfig containerStats);
	}

	/**
	 * Constructs an instance of the TagManager.
	 */
	TagManager(Context context, ContainerFactory factory,
			DataLayer resourceLoader, Dispatcher dispatcher) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		// Keeps the application context so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.dispatcher = dispatcher;
		this.factory = factory;

		this.activeHolders = new ConcurrentHashMap<ContainerHolder, Boolean>();
		this.resourceLoader = resourceLoader;
		// Events pushed to the data layer reach the active holders through notifyEvent.
		this.resourceLoader.addListener(new EventForwarder(this));
		this.resourceLoader.addListener(new DataLayerContextListener(this.context));
		stats = new ServerConfig();

		registerLowMemoryListener();
	}

	/**
	 * Singleton accessor for the tag manager.
	 */
	public static TagManager getInstance(Context context) {
		// All callers share one class lock, so only one instance is ever built. The context
		// argument is ignored after the first call.
		synchronized (TagManager.class) {
			if (instance == null) {
				// Null is rejected only on the first call, before anything is built.
				if (context == null) {
					Logger.error("TagManager.getInstance requires non-null context.");
					throw new NullPointerException();
				}
				instance = new TagManager(context,
						new DefaultHolderFactory(), new DataLayer(new DataLayerStorage(context)),
						DefaultDispatcher.getInstance());
			}
			return instance;
		}
	}

	/**
	 * Passes an event name on to every active container holder.
	 * @param event
	 */
	void notifyEvent(String event) {
		// The concurrent map's key view lets holders be added or removed during this loop without
		// throwing.
		for (ContainerHolder holder : activeHolders.keySet()) {
			holder.handleEvent(event);
		}
	}

	/**
	 * Registers component callbacks with the application context on API level 14 and later.
	 */
	private void registerLowMemoryListener() {
		// Context.registerComponentCallbacks exists only from API level 14.
		if (Build.VERSION.SDK_INT >= 14) {
			context.registerComponentCallbacks(new TagManagerComponentCallbacks(this));
		}
	}

	/**
	 * Loads a Container through the factory and starts fetching it with the given key.
	 * 
	 * @param containerId The tag manager Container ID.
	 * @param defaultResourceId Passed on to the factory.
	 * @param cacheKey Passed on when fetching the container.
	 * @return PendingResult of the load request.
	 */
	public PendingResult<ContainerResult> loadContainer(String containerId,
			int defaultResourceId, String cacheKey) {
		// No looper is passed. The loader itself is returned as the pending result once fetching
		// has started.
		ContainerLoader result = factory.create(context, this, null, containerId,
				defaultResourceId, stats);
		result.fetchContainer(cacheKey);
		return result;
	}
	/**
	 * Returns the resource loader for this TagManager.
	 */
	public DataLayer getResourceLoader() {
		return resourceLoader;
	}

	/**
	 * Registers a container holder with this manager.
	 * 
	 * @param holder
	 */
	void addContainerHolder(ContainerHolder holder) {
		// Adding the same holder again keeps a single entry.
		activeHolders.put(holder, true);
	}

	/**
	 * Processes a preview URI and refreshes the matching container holders.
	 * 
	 * @param uri The preview URI.
	 * @return true if URI was processed (recognized). false otherwise.
	 */
	public synchronized boolean handleUri(Uri uri) {
		PreviewUriParser cdu = PreviewUriParser.getInstance();
		if (cdu.parse(uri)) {
			String containerId = cdu.getContainerId();
			// With no preview mode, the preview is cleared only on holders for the named
			// container.
			switch (cdu.getPreviewMode()) {
			case NONE:
				for (ContainerHolder holder : activeHolders.keySet()) {
					if (holder.getContainerId().equals(containerId)) {
						// Preview and Debug should not be set in this case.
						holder.setPreviewUrl(null);
						holder.refresh();
					}
				}
				break;
			case CONTAINER:
			case CONTAINER_DEBUG:
				for (ContainerHolder holder : activeHolders.keySet()) {
					if (holder.getContainerId().equals(containerId)) {
						holder.setPreviewUrl(cdu.getPreviewUrl());
						holder.refresh();
					} else if (holder.getPreviewUrl() != null) {
						holder.setPreviewUrl(null);
						holder.refresh();
					}
				}
				break;
			}
			// True for any URI that parses, even when no holder matched.
			return true;
		}
		return false;
	}

	/**
	 * Asks the dispatcher to dispatch.
	 */
	public void refresh() {
		dispatcher.dispatch();
	}

	boolean removeContainerHolder(ContainerHolder containerHolder) {
		// True only if the holder was registered. A second removal returns false.
		return activeHolders.remove(containerHolder) != null;
	}
}

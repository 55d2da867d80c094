/*
 * A lazily created singleton runs a background thread that fetches advertising ID info through an
 * InfoProvider, stores it in a volatile field and then sleeps for the poll interval. Callers read
 * the last fetched value through the getters. Each getter may first interrupt the sleep so that a
 * fresh fetch happens, but at most once per refresh interval.
 */
package app.chat;

import android.content.Context;
import android.os.Process;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class AdvertisingInfoPoller {
	private static AdvertisingInfoPoller instance;
	private static Object lock;
	// Polls for advertiser data every 15 mins.
	private volatile long pollIntervalMs = 15 * 60 * 1000;
	// Minimum time between forced refreshes of the polled data.
	private volatile long refreshIntervalMs = 30 * 1000;
	private volatile boolean stopped = false;
	private volatile AdvertisingIdClient.Info info;
	private volatile long lastRefreshTime;
	final Context context;
	/**
	 * The private constructor passes a null provider, so this default is kept unless the package
	 * constructor receives a non-null one.
	 */
	private InfoProvider infoProvider = new DefaultInfoProvider(this);
	private final Clock clock;
	private final Thread pollThread;

	public interface InfoProvider {
		AdvertisingIdClient.Info fetchInfo();
	}

	private AdvertisingInfoPoller(Context context) {
		this(context, null, DefaultClock.getInstance());
	}

	AdvertisingInfoPoller(Context context,
			InfoProvider infoProvider, Clock clock) {
		this.clock = clock;
		// The application context is stored instead of the caller's context, and a null context is
		// stored as null.
		if (context != null)
			this.context = context.getApplicationContext();
		else {
			this.context = context;
		}
		if (infoProvider != null) {
			this.infoProvider = infoProvider;
		}
		this.pollThread = new Thread(new PollingRunnable(this));
	}

	// Wakes the polling thread for a fresh fetch once the refresh interval has passed.
	private void refreshIfExpired() {
		// An interrupt makes pollLoop catch InterruptedException and go straight back to
		// fetchInfo. Calls made within 30000 ms of the last refresh return without waking the
		// thread.
		if (clock.currentTimeMillis() - lastRefreshTime < refreshIntervalMs)
			return;
		interruptPolling();
		lastRefreshTime = clock.currentTimeMillis();
	}

	static {
		lock = new Object();
	}

	static AdvertisingInfoPoller getInstance(Context context) {
		// Only the first caller constructs and starts the thread. Later calls ignore their context
		// argument.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AdvertisingInfoPoller(context);
					instance.startPolling();
				}
			}
		}
		return instance;
	}

	final void pollLoop() {
		Process.setThreadPriority(10);
		// An interrupted sleep is logged, and the loop then fetches again at once.
		while (!stopped)
			try {
				info = infoProvider.fetchInfo();
				Thread.sleep(pollIntervalMs);
			} catch (InterruptedException e) {
				Logger.warn("sleep interrupted in AdvertiserDataPoller thread; continuing");
			}
	}

	public String getAdvertisingId() {
		refreshIfExpired();
		// This is null until a fetch has stored info, or if the provider returns null.
		return info == null ? null : info.getId();
	}

	public boolean isLimitAdTrackingEnabled() {
		refreshIfExpired();
		// With no info fetched yet, ad tracking is reported as limited.
		return info != null ? info.isLimitAdTrackingEnabled() : true;
	}

	void interruptPolling() {
		this.pollThread.interrupt();
	}

	void startPolling() {
		this.pollThread.start();
	}
}

package app.chat;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.AbstractPendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Pending result that resolves to a container holder once a fetch finishes; failures and timeouts
 * resolve to a holder that carries only a status.
 */
public class ContainerLoader extends AbstractPendingResult {

    volatile ContainerHolder holder;
    private final TaskExecutor executor;
    private ResourceLoadStrategy loadStrategy;
    private NetworkLoader networkLoader;
    private ContainerRequester loader;
    private final LoaderCallbacks callbacks;

    final Context context;
    final TagManager clientConfig;
    final Looper looper;
    final String containerId;
    private final int numericVersion;
    final ConnectivityChecker connectivity;
    private ConfigTypes.AuxConfig auxConfig;
    private String version;


    ContainerLoader(final Context context, final TagManager clientConfig, final Looper looper, final String containerId,
                    final int numericVersion, final ResourceLoadStrategy loadStrategy, final NetworkLoader networkLoader,
                    final ContainerRequester loader, final TaskExecutor executor,
                    final ConnectivityChecker connectivity) {
        // A null looper falls back to the main looper, and the field below uses the same fallback,
        // so the pending result and any holders built later share one thread.
        super(looper == null ? Looper.getMainLooper() : looper);
        this.context = context;
        this.clientConfig = clientConfig;
        this.looper = looper == null ? Looper.getMainLooper() : looper;
        this.containerId = containerId;
        this.numericVersion = numericVersion;
        this.loadStrategy = loadStrategy;
        this.networkLoader = networkLoader;
        this.loader = loader;
        this.callbacks = new LoaderCallbacks();
        this.auxConfig = new ConfigTypes.AuxConfig();
        this.executor = executor;
        this.connectivity = connectivity;
        // In container or debug mode for this same container, the preview version is pushed to the
        // network loader before any load is scheduled.
        if (this.isCurrentContainer()) {
            this.setVersion(PreviewUriParser.getInstance().getPreviewUrl());
        }


    }

    public ContainerLoader(final Context context, final TagManager clientConfig, final Looper looper, final String containerId,
                           final int numericVersion, final ServerConfig serverConfig) {
        this(context, clientConfig, looper, containerId, numericVersion,
                new DiskLoadStrategy(context, containerId),
                new HttpNetworkLoader(context, containerId, serverConfig),
                new ContainerRequester(context),
                ExecutorFactory.create(),
                new RetryRefreshPolicy(30, 15 * 60 * 1000L, 5 * 1000L, "refreshing", ExecutorFactory.create()));
        // The requester uses the same server config that was handed to the network loader, so both
        // reach one server.
        this.loader.setServerUrl(serverConfig.getServerUrl());
    }

    /**
     * Synchronized with setVersion so a version change and a scheduled load cannot interleave;
     * with no network loader the request is only logged.
     */
    private synchronized void scheduleRefresh(final long delay) {
        if (this.networkLoader == null) {
            Logger.warn("Refresh requested, but no network load scheduler.");
        } else {
            this.networkLoader.scheduleLoad(delay, this.auxConfig.config);
        }
    }

    // True when the environment is in container (debug) mode for this very container.
    private boolean isCurrentContainer() {
        final PreviewUriParser environment = PreviewUriParser.getInstance();
        return (environment.getPreviewMode() == PreviewUriParser.Mode.CONTAINER || environment.getPreviewMode() == PreviewUriParser.Mode.CONTAINER_DEBUG) &&
                this.containerId.equals(environment.getContainerId());
    }

    @Override
    protected Result createFailedResult(final Status status) {
        return this.createResult(status);
    }

    synchronized String getVersion() {
        return this.version;
    }

    /**
     * Once a holder exists, every result, failures included, is that holder, so a later timeout
     * cannot replace a loaded container.
     */
    protected ContainerResult createResult(final Status status) {
        if (this.holder != null) {
            return this.holder;
        } else {
            if (status == Status.zzXS) {
                Logger.error("timer expired: setting result to failure");
            }

            return new ContainerHolder(status);
        }
    }

    public void fetchContainer(final String containerId) {
        // -1 means no numeric version and is sent as null.
        final Integer numericVersion = this.numericVersion != -1 ? Integer.valueOf(this.numericVersion) : null;
        // The loader's own id goes first; the argument id is passed separately and kept by the
        // callback for later refetches.
        this.loader.request(this.containerId, numericVersion, containerId, new LoadCallback(this, containerId));
    }

    /**
     * Shares the loader's lock with getVersion; the version reaches the network loader only when
     * one is set.
     */
    synchronized void setVersion(final String version) {
        this.version = version;
        if (this.networkLoader != null) {
            this.networkLoader.setVersion(version);
        }

    }

    interface ResourceLoadStrategy extends Releasable {
    }

    interface NetworkLoader extends Releasable {
        void scheduleLoad(long delay, String configHash);

        void setVersion(String version);
    }

    /**
     * Refresh schedules an immediate load only when connectivity reports ready; otherwise the call
     * does nothing.
     */
    class LoaderCallbacks implements ContainerHolder.HolderCallbacks {
        private LoaderCallbacks() {
        }

        @Override
        public void refresh() {
            if (ContainerLoader.this.connectivity.isReady()) {
                ContainerLoader.this.scheduleRefresh(0L);
            }

        }

        @Override
        public void setVersion(final String version) {
            ContainerLoader.this.setVersion(version);
        }

        @Override
        public String getVersion() {
            return ContainerLoader.this.getVersion();
        }
    }
}

package app.chat;

import com.google.android.gms.common.api.Status;

/**
 * Turns a requester response into the loader's result, building a holder only when the response
 * carries a container.
 */
class LoadCallback implements ContainerRequester.RequestCallback {
    final ContainerLoader loader;
    final String containerId;

    LoadCallback(final ContainerLoader loader, final String containerId) {
        this.loader = loader;
        this.containerId = containerId;
    }

    @Override
    public void onResponse(ContainerResponse response) {
        // Any status other than Status.zzXP ends the load with Status.zzXR.
        if (response.getStatus() != Status.zzXP) {
            Logger.error("Load request failed for the container " + this.loader.containerId);
            this.loader.setResult(this.loader.createResult(Status.zzXR));
        } else {
            final ContainerResources.ContainerDefinition definition = response.getData().getContainer();
            if (definition == null) {
                Logger.error("Response doesn't have the requested container");
                this.loader.setResult(this.loader.createResult(new Status(8, "Response doesn't have the requested container", null)));
            } else {
                final long version = response.getData().getVersion();
                // The holder is stored before setResult, so every later createResult call returns
                // it instead of a failure.
                this.loader.holder = new ContainerHolder(this.loader.clientConfig, this.loader.looper, new ContainerConfig(this.loader.context, this.loader.clientConfig.getResourceLoader(), this.loader.containerId, version, definition), new ReloadCallbacks(this));
                this.loader.setResult(this.loader.holder);
            }
        }
    }
}

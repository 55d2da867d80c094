package app.chat;

/**
 * Holder callbacks whose refresh refetches the same container id, and only while connectivity is
 * ready.
 */
class ReloadCallbacks implements ContainerHolder.HolderCallbacks {
    final LoadCallback parent;

    ReloadCallbacks(final LoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void refresh() {
        if (this.parent.loader.connectivity.isReady()) {
            this.parent.loader.fetchContainer(this.parent.containerId);
        }

    }

    @Override
    public void setVersion(final String version) {
        this.parent.loader.setVersion(version);
    }

    @Override
    public String getVersion() {
        return this.parent.loader.getVersion();
    }
}

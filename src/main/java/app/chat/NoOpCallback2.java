package app.chat;

/**
 * Ignores open and close for requests whose outcome is not needed.
 */
class NoOpCallback2 implements OpenCloseCallback {
    final MediaDownloader owner;

    NoOpCallback2(MediaDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        // nothing
    }

    @Override
    public void onClose() {
        // nothing
    }

}

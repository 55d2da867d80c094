/*
 * Callback for MediaDownloader.callUrl that ignores both the opening and the closing.
 */
package app.chat;

class NoOpServerConnectCallback implements OpenCloseCallback {
    final MediaDownloader owner;

    NoOpServerConnectCallback(MediaDownloader owner) {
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

// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

/** Runs a poller's loop on its thread. */
class PollingRunnable implements Runnable {
    private final AdvertisingInfoPoller poller;

    PollingRunnable(AdvertisingInfoPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        poller.pollLoop();
    }
}

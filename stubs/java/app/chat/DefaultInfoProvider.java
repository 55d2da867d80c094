// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** Fetches the advertising id info for a poller; there is no advertising id service here. */
class DefaultInfoProvider implements AdvertisingInfoPoller.InfoProvider {
    private final AdvertisingInfoPoller poller;

    DefaultInfoProvider(AdvertisingInfoPoller poller) {
        this.poller = poller;
    }

    @Override
    public AdvertisingIdClient.Info fetchInfo() {
        return null;
    }
}

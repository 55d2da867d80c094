// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/** Sends the queued hits when memory runs low. */
public class TagManagerComponentCallbacks implements ComponentCallbacks {
    private final TagManager tagManager;

    public TagManagerComponentCallbacks(TagManager tagManager) {
        this.tagManager = tagManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        tagManager.refresh();
    }
}

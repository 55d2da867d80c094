// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.nearby.sharing;

/** Holds the values it was built with. */
public class SharedContent {
    private final int versionCode;
    private final String uri;
    private final ViewableItem[] viewableItems;
    private final LocalContent[] localContents;

    public SharedContent(int versionCode, String uri, ViewableItem[] viewableItems, LocalContent[] localContents) {
        this.versionCode = versionCode;
        this.uri = uri;
        this.viewableItems = viewableItems;
        this.localContents = localContents;
    }

    public int ˊ() {
        return versionCode;
    }

    public String ˋ() {
        return uri;
    }

    public ViewableItem[] ˎ() {
        return viewableItems;
    }

    public LocalContent[] ˏ() {
        return localContents;
    }
}

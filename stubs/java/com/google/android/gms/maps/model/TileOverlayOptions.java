// Stand-in for a Play Services type (Play Services is not served); only the app.chat copies of
// Play Services internals use it, with exactly the members they call.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.zzl;

/** Options of a tile overlay: the service its tiles come from. */
public class TileOverlayOptions {
    private zzl tileProvider;

    public static zzl ˊ(TileOverlayOptions options) {
        return options.tileProvider;
    }
}

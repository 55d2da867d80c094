// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served). With no AIR runtime there is no ActionScript side to receive status events, so they go
// nowhere; the ActionScript data is held in a field.
package com.adobe.fre;

import java.util.Map;

import android.app.Activity;

public abstract class FREContext {
    private FREObject actionScriptData;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public void dispatchStatusEventAsync(String code, String level) {
    }

    public void setActionScriptData(FREObject value) {
        actionScriptData = value;
    }

    /**
     * The AIR application's activity. Without an AIR runtime no application hosts the context, so
     * there is none.
     */
    public Activity getActivity() {
        return null;
    }
}

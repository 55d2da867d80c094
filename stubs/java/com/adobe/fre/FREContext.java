// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served). With no AIR runtime, whoever does the runtime's part (fm.icelink.AdobeExample) takes the
// status events in ActionScript's place through setStatusEventReceiver, which the AIR API does not
// have; without a receiver they go nowhere. The ActionScript data is held in a field.
package com.adobe.fre;

import java.util.Map;
import java.util.function.BiConsumer;

import android.app.Activity;

public abstract class FREContext {
    private FREObject actionScriptData;
    private volatile BiConsumer<String, String> statusEventReceiver;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public void dispatchStatusEventAsync(String code, String level) {
        BiConsumer<String, String> receiver = statusEventReceiver;
        if (receiver != null) {
            receiver.accept(code, level);
        }
    }

    /** Takes each status event (code, level) the context dispatches from now on. */
    public void setStatusEventReceiver(BiConsumer<String, String> receiver) {
        statusEventReceiver = receiver;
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

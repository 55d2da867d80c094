// Stand-in for a support-v4 internal (package-private in the served support-v4 19.1.0, so app.chat
// can not use it) that the app.chat copy AccessibilityNodeProviderCompat uses.
package app.chat;

import android.view.accessibility.AccessibilityNodeInfo;

/** Makes a platform AccessibilityNodeProvider (API 19, with findFocus) that hands its calls to a bridge. */
final class KitKatNodeProvider {
    private KitKatNodeProvider() {
    }

    /** The API 16 calls and findFocus. */
    interface Bridge extends JellyBeanNodeProvider.Bridge {
        Object findFocus(int focus);
    }

    static Object newProvider(final Bridge bridge) {
        return new JellyBeanNodeProvider.Provider(bridge) {
            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) bridge.findFocus(focus);
            }
        };
    }
}

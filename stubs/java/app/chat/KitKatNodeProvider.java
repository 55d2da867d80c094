// Stand-in for a support-v4 internal (package-private in the served support-v4 19.1.0, so app.chat
// can not use it) that the app.chat copy AccessibilityNodeProviderCompat uses.
package app.chat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/** Makes a platform AccessibilityNodeProvider (API 19, with findFocus) that hands its calls to a bridge. */
final class KitKatNodeProvider {
    private KitKatNodeProvider() {
    }

    /** The calls a provider forwards; node infos are platform AccessibilityNodeInfo objects. */
    interface Bridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        Object findFocus(int focus);
    }

    @SuppressWarnings("unchecked")
    static Object newProvider(final Bridge bridge) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return bridge.performAction(virtualViewId, action, arguments);
            }

            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) bridge.findFocus(focus);
            }
        };
    }
}

// Stand-in for a support-v4 internal (package-private in the served support-v4 19.1.0, so app.chat
// can not use it) that the app.chat copy AccessibilityNodeProviderCompat uses.
package app.chat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/** Makes a platform AccessibilityNodeProvider (API 16) that hands its calls to a bridge. */
final class JellyBeanNodeProvider {
    private JellyBeanNodeProvider() {
    }

    /** The calls a provider forwards; node infos are platform AccessibilityNodeInfo objects. */
    interface Bridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);
    }

    static Object newProvider(Bridge bridge) {
        return new Provider(bridge);
    }

    static class Provider extends AccessibilityNodeProvider {
        private final Bridge bridge;

        Provider(Bridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return bridge.performAction(virtualViewId, action, arguments);
        }
    }
}

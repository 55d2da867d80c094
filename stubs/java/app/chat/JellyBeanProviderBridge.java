// Stand-in for a support-v4 internal (package-private in the served support-v4 19.1.0, so app.chat
// can not use it) that the app.chat copy AccessibilityNodeProviderCompat uses.
package app.chat;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

/** Hands a platform provider's calls to an AccessibilityNodeProviderCompat, unwrapping its node infos. */
class JellyBeanProviderBridge implements JellyBeanNodeProvider.Bridge {
    final AccessibilityNodeProviderCompat.Impl owner;
    final AccessibilityNodeProviderCompat compat;

    JellyBeanProviderBridge(AccessibilityNodeProviderCompat.Impl owner, AccessibilityNodeProviderCompat compat) {
        this.owner = owner;
        this.compat = compat;
    }

    static Object infoOf(AccessibilityNodeInfoCompat info) {
        return info == null ? null : info.getInfo();
    }

    @Override
    public Object createAccessibilityNodeInfo(int virtualViewId) {
        return infoOf(compat.createNodeInfo(virtualViewId));
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return compat.performAction(virtualViewId, action, arguments);
    }

    @Override
    public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        List<AccessibilityNodeInfoCompat> found = compat.findNodeInfosByText(text, virtualViewId);
        if (found == null) {
            return null;
        }
        List<Object> infos = new ArrayList<Object>(found.size());
        for (AccessibilityNodeInfoCompat info : found) {
            infos.add(infoOf(info));
        }
        return infos;
    }
}

package app.chat;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.List;

/**
 * Wraps a platform node provider created for the running API level.
 */
public class AccessibilityNodeProviderCompat {
    private static Impl IMPL;
    private final Object /* Target Type */ provider;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new Api19Impl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new Api16Impl();
        } else { // Expose no methods if below level 16
            IMPL = new BaseImpl();
        }
    }

    /**
     * Creates a new instance.
     */
    public AccessibilityNodeProviderCompat() {
        provider = IMPL.createProvider(this);
    }

    /**
     * Creates a new instance wrapping the given provider.
     * @param provider The provider.
     */
    public AccessibilityNodeProviderCompat(Object /* Target Type */ provider) {
        this.provider = provider;
    }

    /**
     * @return The wrapped provider.
     */
    public Object /* Target Type */ getProvider() {
        return provider;
    }

    /**
     * Returns the node info for a given virtual view id; none by default.
     */
    public AccessibilityNodeInfoCompat createNodeInfo(int virtualViewId) {
        return null;
    }

    /**
     * Requests performing a given action on a virtual
     * descendant; not handled by default.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * Finds node infos by text; none by default.
     */
    public List<AccessibilityNodeInfoCompat> findNodeInfosByText(String text, int virtualViewId) {
        return null;
    }

    /**
     * Finds the focused node; none by default.
     */
    public AccessibilityNodeInfoCompat findFocus(int focusType) {
        return null;
    }

    static interface Impl {
        Object /* Target Type */ createProvider(AccessibilityNodeProviderCompat compat);
    }

    static class BaseImpl implements Impl {
        @Override
        public Object /* Target Type */ createProvider(AccessibilityNodeProviderCompat compat) {
            return null;
        }
    }

    static class Api16Impl extends BaseImpl {
        @Override
        public Object /* Target Type */ createProvider(final AccessibilityNodeProviderCompat compat) {
            return JellyBeanNodeProvider.newProvider(new JellyBeanProviderBridge(this, compat));
        }
    }

    static class Api19Impl extends BaseImpl {
        @Override
        public Object /* Target Type */ createProvider(final AccessibilityNodeProviderCompat compat) {
            return KitKatNodeProvider.newProvider(new KitKatProviderBridge(this, compat));
        }
    }
}

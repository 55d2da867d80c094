// Stand-in for a support-v4 internal (package-private in the served support-v4 19.1.0, so app.chat
// can not use it) that the app.chat copy AccessibilityNodeProviderCompat uses.
package app.chat;

/** The API 16 bridge plus findFocus. */
final class KitKatProviderBridge extends JellyBeanProviderBridge implements KitKatNodeProvider.Bridge {
    KitKatProviderBridge(AccessibilityNodeProviderCompat.Impl owner, AccessibilityNodeProviderCompat compat) {
        super(owner, compat);
    }

    @Override
    public Object findFocus(int focus) {
        return infoOf(compat.findFocus(focus));
    }
}

package com.welvebex.welvebex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows of TabHost and TabHost.TabSpec: named in @Config(shadows = ...), they replace
 * Robolectric's ShadowTabHost, which keeps the tabs itself and leaves the TabWidget empty, so
 * that the framework's own TabHost runs (its tab bar, indicators and tab changes). Every test
 * that makes a TabHost names them: a sandbox keeps the shadow class of its first TabHost, and
 * Robolectric's ShadowTabHost methods fail on this one.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

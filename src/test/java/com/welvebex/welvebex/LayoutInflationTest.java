package com.welvebex.welvebex;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of the app (not the action bar library's abs__ ones) inflates with the app theme. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class}) // main_fragment, fragmentparenttab2
public class LayoutInflationTest {
    private final int layoutId;

    public LayoutInflationTest(String name, int layoutId) {
        this.layoutId = layoutId;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() throws IllegalAccessException {
        Collection<Object[]> layouts = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!field.getName().startsWith("abs__")) {
                layouts.add(new Object[] {field.getName(), field.getInt(null)});
            }
        }
        return layouts;
    }

    @Test
    public void inflates() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        assertNotNull(LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false));
    }
}

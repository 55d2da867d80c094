package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.welvebex.welvebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    @Test
    public void pickingACountryReturnsItsNameAndDialCode() {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_country_code);
        String[] entries = activity.getResources().getStringArray(R.array.country_arrays);
        assertEquals(entries.length - 1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Afghanistan (+93)", shadow.getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());
    }

    /** PhoneNumberActivity and LauncherActivity read every entry this way and fall back to entry 149. */
    @Test
    public void everyCountryEntryHoldsTheFieldsThePhoneScreensParse() {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        String[] entries = activity.getResources().getStringArray(R.array.country_arrays);
        assertTrue(entries.length >= 150);
        for (String entry : entries) {
            String[] parts = entry.split("__");
            assertEquals(entry, 4, parts.length);
            String shown = parts[0].trim() + " " + parts[1];
            String prefix = shown.substring(shown.indexOf("+"), shown.indexOf(")")).substring(1);
            Integer.parseInt(prefix);
            for (String mcc : parts[2].trim().split(",")) {
                Integer.parseInt(mcc.trim());
            }
            Integer.parseInt(parts[3]);
        }
    }
}

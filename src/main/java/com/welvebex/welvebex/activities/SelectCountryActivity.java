/*
 * Shows a pickable list of countries from the country_arrays resource and hands clicks, together
 * with this activity, to CountrySelectedListener. The list skips the resource's first entry and
 * turns each other entry of the form part__part into "part part". The action bar offers Up and a
 * Cancel item, and both leave the screen.
 */
package com.welvebex.welvebex.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.R;

import com.actionbarsherlock.view.Menu;
import app.chat.CountrySelectedListener;
import com.actionbarsherlock.view.MenuItem;
import app.chat.UserPrefs;

public class SelectCountryActivity extends SherlockFragmentActivity {
    public String[] countryNames;
    String[] countryEntries;
    ListView countryList;
    ActionBar actionBar;
    public UserPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcountry);
        countryEntries = getResources().getStringArray(R.array.country_arrays);
        // Has one slot fewer than the resource because entry 0 is skipped; entry i lands at i - 1.
        // Every other entry must contain "__", or reading country[1] throws. For example, "A__B"
        // becomes "A B".
        countryNames = new String[countryEntries.length - 1];
        for (int i = 0; i < countryEntries.length; i++) {
            String country[] = countryEntries[i].split("__");
            if (i != 0) {
                countryNames[i - 1] = country[0] + " " + country[1];
            }
        }
        actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.select_country_title));
        actionBar.setNavigationMode(0);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        session = new UserPrefs(this);
        countryList = (ListView) findViewById(R.id.listView_country_code);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, countryNames);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new CountrySelectedListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the Cancel item matched below; 5 combines show-if-room (1) and with-text
        // (4).
        menu.add(0, 1, 1, R.string.cancel).setShowAsAction(5);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                finish();
                break;
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        // Both handled branches still fall through to the superclass result instead of returning
        // true.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Click listener for the country field. Each click launches the country selection activity with
 * startActivityForResult, so the chosen country returns to the phone-number activity under request
 * code 1, not to this listener.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import com.welvebex.welvebex.activities.PhoneNumberActivity;
import com.welvebex.welvebex.activities.SelectCountryActivity;

public class CountryPickerClickListener implements View.OnClickListener {

    final PhoneNumberActivity activity;

    public CountryPickerClickListener(PhoneNumberActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent startCountryListActivity = new Intent(
                activity, SelectCountryActivity.class);
        activity.startActivityForResult(
                startCountryListActivity, 1);

    }
}

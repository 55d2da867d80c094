/*
 * Sends the tapped country's name back to the caller as the "result" extra with RESULT_OK, after
 * saving its position in the session, then closes the selector.
 */
package app.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.activities.SelectCountryActivity;

/**
 * Listener on country selector.
 */
public class CountrySelectedListener implements AdapterView.OnItemClickListener {
	final SelectCountryActivity activity;

	public CountrySelectedListener(SelectCountryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String country = activity.countryNames[position];
		// The saved position is one-based: tapping the first row (position 0) stores "1".
		activity.session.setCountryPosition(String.valueOf(position+1));

		Intent intent = new Intent();
		intent.putExtra("result",country);
		activity.setResult(android.app.Activity.RESULT_OK,intent);
		activity.finish();
	}
}

/*
 * Updates the registration screen's nickNameCount label while text is typed: lengths of 7 and
 * above show as "n/20", and shorter text clears the label.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.activities.RegisterActivityNew;

/**
 * Shows the typed length against the limit of 20 on the registration screen.
 */
public class PasswordLengthWatcher implements TextWatcher {
	final RegisterActivityNew activity;

	public PasswordLengthWatcher(RegisterActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int currentLength = s.length();
		if (currentLength > 6 && currentLength <= 20) {
			activity.nickNameCount.setText(currentLength + "/" + 20);
		}
		else if (currentLength > 6) {
			activity.nickNameCount.setText(currentLength + "/" + 20);
		}
		else {
			activity.nickNameCount.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

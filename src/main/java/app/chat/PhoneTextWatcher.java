/*
 * Watches the phone number field. On each text change it takes the numeric country prefix from the
 * country label and joins it to the trimmed number. If the result equals the stored phone number,
 * it shows the already-registered dialog tagged samenumber. After each change it shows an error
 * dialog when the text is longer than 15 characters.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

public class PhoneTextWatcher implements TextWatcher {

    public PhoneTextWatcher(PhoneNumberActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        String entryDataCountry = activity.countryCodeView.getText()
                .toString()
                .trim();
        // The label must contain a plus sign before a closing parenthesis; if either is missing,
        // indexOf returns -1 and substring throws.
        int countryPrefixColon = entryDataCountry.indexOf("+");
        int countryPrefixEnd = entryDataCountry.indexOf(")");
        String countryPrefixNumeric = entryDataCountry.substring(
                countryPrefixColon, countryPrefixEnd);
        // For a label ending in (+44), the substring is +44 and the prefix becomes 44.
        String prefix = countryPrefixNumeric.substring(0, 1)
                .equals("+") ? countryPrefixNumeric
                .substring(1) : countryPrefixNumeric;
        String fullNumber = activity.phoneNumberField.getText()
                .toString()
                .trim();
        String completeNumber = prefix + fullNumber;

        // Matches only if the stored number has this prefix-plus-digits form without a plus sign;
        // the check runs on every keystroke, so the dialog can reappear each time the text
        // matches.
        if (activity.prefs.getPhoneNumber()
                .equals(completeNumber)) {
            activity.showTaggedDialog(
                    activity.getResources()
                            .getString(R.string.alreadexist),
                    activity.getResources()
                            .getString(
                                    R.string.alreadyregisterinsamedevice), "samenumber");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Sixteen or more characters shows the error; the text is not cut back, so every further
        // edit past that length shows it again.
        if (s.length() > 15) {
            DialogUtils.showMessageDialog(
                    activity.getResources()
                            .getString(R.string.error),
                    activity.getResources()
                            .getString(
                                    R.string.phonenumberVadidation), activity);
        }

    }

    final PhoneNumberActivity activity;

}

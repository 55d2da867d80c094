/*
 * Checks the typed number on every text change. It strips leading zeros and prefixes the country
 * code taken from the user's own number. It enables the call button for results longer than eight
 * characters that differ from the user's own number. It then matches the number against stored
 * friends: a match writes the name, calleeId and calleeName into KeypadFragment, and no match
 * clears the name and leaves calleeId null. Text is read from the fragment's input, not from the
 * callback arguments.
 */
package app.chat;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.R;

import java.util.ArrayList;

class PhoneNumberWatcher implements TextWatcher {

    final KeypadFragment fragment;




    PhoneNumberWatcher(KeypadFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any exception is swallowed, so a failure partway leaves the button state and calleeId as
        // the earlier steps set them. The zero-stripping regex keeps a lone zero: 007 becomes 7,
        // 000 becomes 0, and 0 stays 0.
        try {
            // replaces leading zeros:
            String number = fragment.numberInput.getText().toString().replaceFirst("^0+(?!$)", "");

            // add local prefix:
            number = NetworkUtils.getCountryCode(fragment.localProfile.getPhoneNumber()) + number;

            // The length counts the prefix too. With a 3-character prefix, 6 typed digits give 9
            // characters, which is enough to enable calling.
            if (number.length() > 8) {

                // A result equal to the user's own number means calling oneself, so a toast and a
                // dialog are shown and the button is disabled.
                if (!number.equals(new UserPrefs(fragment.getActivity()).getPhoneNumber())) {
                    fragment.callButton.setEnabled(true);
                } else {
                    DialogUtils.showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.cantcallself));

                    fragment.showMessageDialog(R.string.attention, R.string.cantcallself, R.string.dlg_ok);
                    fragment.callButton.setEnabled(false);
                }
            } else {
                // Short results keep the button disabled. Matching the user's own number still
                // shows both warnings.
                if (number.equals(new UserPrefs(fragment.getActivity()).getPhoneNumber())) {
                    DialogUtils.showLongToast(fragment.getActivity(), fragment.getResources().getString(R.string.cantcallself));

                    fragment.showMessageDialog(R.string.attention, R.string.cantcallself, R.string.dlg_ok);

                }
                fragment.callButton.setEnabled(false);
            }
            // The query runs for short numbers too, so a match can fill the name and calleeId
            // while the button stays disabled.
            Cursor c = fragment.friendsDb.getFriendByPhoneAndIsFriend(number, decodeString((short) 0, 0, (short) 0).intern());

            fragment.searchResults = new ArrayList<Notice>();
            // Cleared before the lookup, so a number that matches no friend leaves calleeId null,
            // and startVoiceCall then shows the invite dialog.
            fragment.calleeId = null;

            if (c.getCount() != 0) {
                // Only the first matching row is used.
                c.moveToFirst();

                String pk = c
                        .getString(c
                                .getColumnIndex("user_id"));
                String userName = c
                        .getString(c
                                .getColumnIndex("user_name"));
                String status = c
                        .getString(c
                                .getColumnIndex("status_msg"));
                String phoneNumber = c
                        .getString(c
                                .getColumnIndex("phonenumber"));
                fragment.nameLabel.setText(userName);
                fragment.calleeId = pk;
                fragment.calleeName = userName;

            } else {
                // With no match, the name shown from an earlier match is removed.
                fragment.nameLabel.setText("");
            }

            c.close();

        } catch (Exception e) {
        }

        }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

    private static int keyOffset = 31;
    /**
     * Table whose entries decodeString adds, in order, to its running value.
     */
    private static final byte[] keyBytes = new byte[] {11, -127, 82, -107};

    // Rebuilds an obfuscated string from keyBytes.
    private static String decodeString(short lengthSeed, int valueSeed, short offsetSeed) {
        int i = 0;
        byte[] key = keyBytes;
        // Output length is 1 - 2 * lengthSeed, so a positive lengthSeed makes the array size
        // negative and throws. For example, lengthSeed -1 gives 3 bytes.
        byte[] out = new byte[1 - lengthSeed * 2];
        // The first byte is valueSeed * 2 + 49. Each later byte adds keyBytes entries in order,
        // starting at index offsetSeed * 3 + 4.
        int count = valueSeed * 2 + 49;
        int j = offsetSeed * 3 + 4;
        if (key == null) {
            count = out.length + count;
            j++;
        }
        while (true) {
            out[i] = (byte) count;
            int next = i + 1;
            if (next == out.length) {
                break;
            }
            count += key[j];
            j++;
            i = next;
        }
        // The int argument is the high byte, so each byte becomes the low 8 bits of one char.
        return new String(out, 0);
    }

}

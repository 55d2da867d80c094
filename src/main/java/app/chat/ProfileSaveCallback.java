/*
 * Receives the result of a profile save, holding the field values captured at construction.
 * onResult is the failure path: it shows the failure toast, resets the action area and progress,
 * and adds a no-connection dialog for code 0. onComplete is the success path: it shows a toast,
 * writes the captured fields to preferences, and resets the action area and progress. It then
 * selects friends from the chat database with a string built from the key table.
 */
package app.chat;

import android.database.Cursor;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

/**
 * Reports the profile save outcome and, on success, stores the fields and hands a store cursor to
 * UserUpdateSender.
 */
class ProfileSaveCallback implements IntCallback {

    /**
     * The file, file2 and file3 arguments are stored as address, city and state, in that order.
     */
    ProfileSaveCallback(ProfileFragment fragment, String name, String lname,final String phone,  String file,
                        String file2, String file3, String zipCode, String country, String birthDate, String gender, String height, String weight) {
        this.owner = fragment;
        this.firstName = name;
        this.lastName = lname;
        this.phone = phone;
        this.address = file;
        this.city = file2;
        this.state = file3;
        this.zipCode = zipCode;
        this.country = country;
        this.birthDate = birthDate;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
    }
        final ProfileFragment owner;
        private final String firstName;
        private final String lastName;
        private final String phone;
        private final String address;
        private final String city;
        private final String state;
        private final String zipCode;
        private final String country;
        private final String birthDate;
        private final String gender;
        private final String height;
        private final String weight;

        @Override
        public void onResult(int res) {
            // This failure toast is shown for every result code; only code 0 also brings up the
            // error dialog.
            DialogUtils.showLongToast(ProfileFragment.appContext,
                    owner.getResources()
                            .getString(
                                    R.string.key_upd_prof_failed));
            // Both paths set the same action visibility (4) and hide progress, so the screen ends
            // in one state whatever the outcome.
            owner.profileTabs.setActionVisibility(4);
            App.getInstance().hideProgress();
            if (res == 0) {
                owner.showErrorDialog(
                        R.string.error,
                        R.string.nointernetconnection);
            }
        }

        @Override
        public void onComplete() {
            DialogUtils
                    .showLongToast(owner.getActivity(),
                            owner.getResources()
                                    .getString(
                                            R.string.Savedsuccefully));
            // Preferences are written only on this path; onResult never writes them.
            owner.prefs.saveProfile(firstName,
                    lastName, phone, address, city, state, zipCode,
                    country, birthDate, gender,
                    height, weight);
            owner.profileTabs.setActionVisibility(4);
            App.getInstance().hideProgress();

            final Cursor cursor;

            // Reads through the static chatDatabase field, which must be set before a save
            // completes, or this call throws.
            cursor = ProfileFragment.chatDatabase.getFriendsByIsFriend(decodeKey((byte) 0, (short) 0, 0)
                    .intern());

            final UserUpdateSender trivew = new UserUpdateSender(cursor, "", owner
                    .getActivity(), ChatConstants.profileUpdateKey,
                    "", "");
            // Closed right after construction, so UserUpdateSender must be done with the cursor by
            // then.
            cursor.close();

        }

    // builds an obfuscated string from the key table
    private static String decodeKey(byte b, short s, int i) {
        // The first character is 4b + 49 and the length is 2s + 1. Each later character adds the
        // next table byte, starting one past index 3 - 4i. With s = 0, as called here, a single
        // character is produced and the table is never read.
        final byte[] kb = keyBytes;
        int value = b * 4 + 49;
        int pos = 0;
        int length = s * 2 + 1;
        int index = 3 - i * 4;
        byte[] bs = new byte[length];
        int last = length - 1;
        if (kb == null) {
            value = last + value;
        }
        while (true) {
            index++;
            bs[pos] = (byte) value;
            if (pos == last) {
                return new String(bs, 0);
            }
            pos++;
            value += kb[index];
        }
    }
    private static final byte[] keyBytes = {
            84, 82, 127, -16 };
    private static int keySeed = 149;
    }

/*
 * Fills the chat profile screen from a loaded list. It stores the list, takes the first Ticket as
 * the profile, turns its fields into labels and then re-enables the friend request and report
 * buttons. Several fields hold numeric strings used as indexes into the screen's name arrays, so a
 * value that fails to parse or falls out of range throws before the buttons are enabled.
 * onComplete only hides the progress indicator.
 */
package app.chat;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ChatProfileView;

import java.util.ArrayList;

public class ProfileLoadCallback implements ChatListCallback {
    final ChatProfileView view;
    private static final byte[] encodedBytes = {60, 47, 105, 36};
    private static int seed = 138;

    public ProfileLoadCallback(ChatProfileView view) {
        this.view = view;
    }

    @Override
    public void onResult(ArrayList<Ticket> dialogs) {
        view.photoList = dialogs;
        view.friendRequestData = view.photoList.get(0);

        // The subject field carries the gender key; a value matching neither key is shown as it
        // is.
        String gender = view.friendRequestData.getSubject();
        if (gender.equals(ChatConstants.maleKey)) {
            gender = view.getResources().getString(R.string.male_txt);
        } else if (gender.equals(ChatConstants.femaleKey)) {
            gender = view.getResources().getString(R.string.Female_txt);
        }
        view.genderView.setText(gender);

        // The date, venue and time fields are parsed as indexes into the age, interest and
        // relationship name arrays.
        view.ageView.setText(view.ageNames[Integer.parseInt(view.friendRequestData.getDate())]);
        view.interestView.setText(view.interestNames[
                Integer.parseInt(view.friendRequestData.getVenue())]);


        String userCountryId = view.friendRequestData.getCode();

        // Ids above 200 become a decoded fallback, and ids from 1 to 200 move up by one, so 7
        // becomes 8; 0 and negative ids stay unchanged.
        int countryId = Integer.parseInt(userCountryId);
        if (countryId > 200) {
            userCountryId = decodeString((short)0, (byte)0, (byte)0).intern();
        } else if (countryId > 0) {
            countryId++;
            userCountryId = String.valueOf(countryId);
        }
        // The fallback string must also parse as an integer; only the part before "__" is
        // displayed.
        String[] countrySplit = view.countryNames[Integer.parseInt(userCountryId)].split("__");

        view.countryView.setText(countrySplit[0]);
        view.relationshipView.setText(view.relationshipNames[
                Integer.parseInt(view.friendRequestData.getTime())]);
        view.photoUrl = view.friendRequestData.getImageUrl();


        view.setProgressBarIndeterminateVisibility(false);
        view.friendRequestButton.setEnabled(true);
        view.reportAbuseButton.setEnabled(true);
    }

    @Override
    public void onComplete() {
        view.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Builds 1 + 2*lengthSeed bytes starting at 48 + 4*valueSeed. Each later byte subtracts the
     * next table entry, with index starting at 4 - 2*indexSeed.
     */
    @SuppressWarnings("unused")
    private static String decodeString(short indexSeed, byte valueSeed, int lengthSeed) {
        byte[] data = encodedBytes;
        byte[] result = new byte[1 + lengthSeed * 2];
        int index = 4 - indexSeed * 2;
        int value = 48 + valueSeed * 4;
        int position = 0;
        if (data == null) {
            value = (result.length - 1) + -value;
            index++;
        }
        while (true) {
            result[position] = (byte) value;
            int next = position + 1;
            if (position == result.length - 1) {
                return new String(result, 0);
            }
            position = next;
            int current = index;
            index = current + 1;
            value += -data[current];

        }
    }
}

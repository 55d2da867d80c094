/*
 * Fills the other-user profile screen from a loaded ticket list. The first ticket supplies gender,
 * age, interest, country and relationship; most are numeric strings used as indexes into the
 * fragment's arrays. Its image field is then posted as the user id, and the distance is hidden
 * when the email is the hidden value. Loading is then turned off and the friend and report buttons
 * are enabled. onComplete only turns off loading, and only while the fragment has an activity.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.R;

import java.util.ArrayList;

class OtherUserProfileLoadCallback implements ChatListCallback {

    OtherUserProfileLoadCallback(OtherUserProfileFragment fragment) {
        this.owner = fragment;
    }
    final OtherUserProfileFragment owner;
    @Override
    public void onResult(ArrayList<Ticket> tickets) {
        owner.items = tickets;

        // to get the profile data
        owner.friendItem = owner.items
                .get(0);
        // update the data
        String gender = owner.friendItem.getSubject();

        // check for male gender
        if ((gender).equals(ChatConstants.genderMaleValue)) {
            // Genders other than the two known values are shown exactly as received.
            gender = owner.getResources().getString(R.string.male_txt);
        }
        // check for female gender
        else if ((gender).equals(ChatConstants.genderFemaleValue)) {
            gender = owner.getResources().getString(R.string.Female_txt);
        }
        int countryPos = Integer
                .parseInt(owner.friendItem.getCode());

        // check for extra long list and update the country field
        // accordingly
        if (countryPos > 200) {
            countryPos = 0;
        } else if (countryPos > 0) {
            countryPos = countryPos + 1;
        }
        // Each country entry holds parts joined by double underscores; only the first part is
        // displayed.
        final String[] myCountry = owner.countryArray[countryPos]
                .split("__");

        // populate the data sequentially
        owner.genderView.setText(gender);
        // The age, interest and relationship fields are used directly as array indexes, so a value
        // outside an array's range throws before the remaining views are set.
        owner.ageView.setText(owner.ageArray[Integer
                .parseInt(owner.friendItem.getDate())]);
        owner.interestView.setText(owner.interestArray[Integer
                .parseInt(owner.friendItem.getVenue())]);
        owner.countryView.setText(myCountry[0]);
        owner.relationshipView
                .setText(owner.relationshipArray[Integer
                        .parseInt(owner.friendItem.getTime())]);

        owner.userIdString = owner.friendItem.getImageUrl();
        // do the loading
        owner.postProfileUpdate(owner.userIdString);

        if (owner.friendItem.getEmail().equals(
                ChatConstants.hiddenEmailValue))
            owner.distanceView.setVisibility(View.INVISIBLE);

        owner.getLoadingController().setVisible(false);

        owner.friendReqButton.setEnabled(true);
        owner.reportAbuseButton.setEnabled(true);
    }

    @Override
    public void onComplete() {
        // Skipped when the fragment has no activity, for example after it has been removed.
        if (owner.getActivity() != null) {
            owner.getLoadingController().setVisible(false);
        }
    }
}

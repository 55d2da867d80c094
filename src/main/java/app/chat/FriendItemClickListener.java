/*
 * Handles taps on a list of Venue items in the map fragment, where each item's rank serves as a
 * user id. If the preferences hold a non-empty user adapter for that id, a one-to-one chat opens
 * with the Social tab as its back label. Otherwise a logged-in user sees that person's profile and
 * anyone else sees the pro dialog.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

class FriendItemClickListener implements AdapterView.OnItemClickListener {
    final MapFragment owner;

    FriendItemClickListener(MapFragment mapFragment) {
        this.owner = mapFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Venue venue = (Venue) parent.getAdapter().getItem(position);
        // The null check runs first, so getCount is never called on a missing adapter; a present
        // but empty adapter also falls through to the profile or pro dialog.
        if (owner.preferences.getUserAdapter(venue.getRank()) != null && owner.preferences.getUserAdapter(venue.getRank()).getCount() != 0) {
            Bundle args = new Bundle();
            args.putString("back", owner.getResources().getString(R.string.Social_tab));
            args.putInt("user_id", venue.getRank());
            App.getInstance().openOneToOneChat(owner.getActivity(), args);
        } else if (owner.userSession.isLoggedIn()) {
            owner.openProfile(venue.getRank(), venue.getName(), venue.getCity(), venue.getDistanceLabel(), venue.getPhone(), venue.getWebsite(), venue.getCategory());
        } else {
            owner.showProDialog();
        }
    }
}

/*
 * Opens a profile for the tapped contact-search row, with a distance text from the last known
 * location to the row's coordinates. In the plain contact list (contacts present, not searching)
 * it opens the profile fragment. In search mode it opens another user's profile, unless the row is
 * the "NO MATCH FOUND" entry.
 */
package app.chat;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.R;

class ContactSearchItemClickListener implements AdapterView.OnItemClickListener {

	final ContactSearchFragment fragment;

	ContactSearchItemClickListener(ContactSearchFragment contactSearchFragment) {
		fragment = contactSearchFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView,
			View view, int position, long id) {
		ChatGroup nearbyPerson = (ChatGroup) ContactSearchFragment.contactAdapter.getItem(position);
		Location location = ActivityTracker.getLastLocation();
		// Without a last location the origin stays at latitude 1.0, longitude 1.0, and the
		// distance is measured from that point.
		double currentLatitude = 1.0D;
		double currentLongitude = 1.0D;
		if (location != null) {
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
		}
		double nearbyPersonLatitude = nearbyPerson.getLatitude();
		double nearbyPersonLongitude = nearbyPerson.getLongitude();
		int distance = MapFragment.distanceMeters(currentLatitude,
				currentLongitude, nearbyPersonLatitude, nearbyPersonLongitude);
		// Joins the localized within-text, a space, the whole metres, a space and "m"; a distance
		// of 250 gives "<key_within> 250 m".
		String distanceText = new StringBuilder()
				.append(fragment.getResources().getString(R.string.key_within))
				.append(" ").append(distance).append(" ").append("m")
				.toString();
		// Both branches parse getDialogId with Integer.parseInt, so a non-numeric id throws
		// NumberFormatException.
		if ((fragment.contactCount != 0) && (!fragment.searchMode))
			fragment.openProfileFragment(nearbyPerson.getTitleText(),
					nearbyPerson.getStatusText(), "", distanceText,
					nearbyPerson.getImageUrl(),
					Integer.parseInt(nearbyPerson.getDialogId()), 101);
		else if (!((ChatGroup) ContactSearchFragment.contactAdapter.getItem(position)).getTitleText().equals(
				"NO MATCH FOUND"))
			fragment.openOtherUserProfile(
					Integer.parseInt(nearbyPerson.getDialogId()),
					nearbyPerson.getTitleText(), nearbyPerson.getStatusText(),
					distanceText, String.valueOf(nearbyPerson.getLatitude()),
					String.valueOf(nearbyPerson.getLongitude()),
					nearbyPerson.getImageUrl());
	}
}

/*
 * Handles taps on FavoritesFragment list rows by opening either a dialog's user profile or a group
 * profile with a distance label. The fragment's count and inSearch fields decide which path runs.
 * On the dialog path, the shared read-messages map in App is kept in step with the adapter item's
 * unread count.
 */
package app.chat;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
    final FavoritesFragment fragment;

    FavoritesItemClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // With a non-zero count outside search, the row is a dialog. Its id must parse as an int,
        // and its unread count is zeroed both on the item and on the cached entry, if App has one.
        if (fragment.count != 0 && !fragment.inSearch) {
            fragment.openUserProfile(Integer.parseInt(fragment.adapter.getItem(position).getDialogId()));
            fragment.adapter.getItem(position).setUnreadCount(0);
            if (App.getInstance().getReadMessages().containsKey(fragment.adapter.getItem(position).getDialogId())) {
                App.getInstance().getReadMessages().get(fragment.adapter.getItem(position).getDialogId()).setUnreadCount(0);
            }
        } else if (!((ChatGroup) fragment.adapter.getItem(position)).isMuted()) {
            ChatGroup itemData = (ChatGroup) fragment.adapter.getItem(position);
            Location location = ActivityTracker.getLastLocation();
            // Without a last known location, the distance is measured from latitude 1.0, longitude
            // 1.0.
            double latitude = 1.0d;
            double longitude = 1.0d;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            int distance = MapFragment.distanceMeters(latitude, longitude, itemData.getLatitude(), itemData.getLongitude());
            // The label is the localized key_within text, a space, the metre count, a space and m;
            // for example, 250 gives "<key_within> 250 m".
            String radius = new StringBuilder(String.valueOf(fragment.getResources().getString(R.string.key_within))).append(" ").append(distance).append(" ").append("m").toString();
            ((MainActivity) fragment.getActivity()).setListener((Refreshable) fragment.self);
            fragment.openProfile(Integer.parseInt(itemData.getDialogId()), itemData.getTitleText(), itemData.getStatusText(), radius, String.valueOf(itemData.getLatitude()), String.valueOf(itemData.getLongitude()), itemData.getImageUrl(), FavoritesFragment.class.getSimpleName());
        }
    }
}

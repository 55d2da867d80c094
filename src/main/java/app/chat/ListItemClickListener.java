/*
 * Handles taps on the group list. A tap is ignored when the swipe menu's touch X lies between -1
 * and 45. In the normal list, a group with exactly one invitation row opens an accept popup, and
 * any other group opens its chat. In search mode, an unmuted result opens a profile page showing
 * its distance from the user's last known location.
 */
package app.chat;

import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.List;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final GroupContactsFragment owner;

    ListItemClickListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ListItem> groupsSource;
        // The backing list must match the visible rows: filtered results during a search, all
        // groups otherwise.
        if (owner.searchActive) {
            groupsSource = owner.filteredGroups;
        } else {
            groupsSource = owner.groups;
        }

        {
            float velocity = owner.contactListView.getSwipeMenu().getTouchX();

            // Both bounds are exclusive, so a touch X of exactly -1 or 45 still gets through.
            if (velocity < 45 && velocity > -1) {
                return; // clicks are ignored while the scroller velocity is between -1 and 45
            }
            if (!owner.searchActive) {
                // The item is read from the adapter for the owner name and title, while ids come
                // from groupsSource at the same position.
                ChatGroup chatgoup =
                        (ChatGroup) owner.adapter.getItem(
                                position);
                // The second query argument is built at run time by decodeKey from this class's
                // keyBytes.
                Cursor checkinvitation = owner.groupDb.queryInvitation(
                        groupsSource.get(position).getDialogId(),
                        decodeKey(0, 0, (short) 0).intern());
                // A null cursor, or a count other than 1, falls through to opening the chat.
                if (checkinvitation != null && checkinvitation.getCount() == 1) {
                    // In this branch groupsSource is owner.groups, so the final argument refers to
                    // the same item as the other arguments.
                    owner.showGroupPopup(owner.getActivity(),
                            R.string.group_invitation_title, 
                            
                            chatgoup.getOwnerName() + " " + owner.getResources().getString(R.string.key_invited_you) + " " + "'" + chatgoup.getGroupTitle() + "'" + owner.getResources().getString(R.string.key_dou_acc), 
                            groupsSource.get(position)
                                    .getDialogId(),
                            groupsSource.get(position)
                                    .getMemberNames(),
                            groupsSource.get(position)
                                    .getGroupName(),
                            groupsSource.get(position)
                                    .getOwnerId(),
                            owner.groups.get(position));
                } else {
                    App.getInstance().openGroupChat(
                            owner.getActivity(),
                            groupsSource.get(position)
                                    .getDialogId());
                }
                checkinvitation.close();
            } else {
                ChatGroup searchgrptlabel =
                        (ChatGroup) owner.adapter
                                .getItem(position);
                // Muted search results do nothing when tapped.
                if (!searchgrptlabel.isMuted()) {
                    Location mposition = ActivityTracker.getLastLocation();
                    double latitude2;
                    double longitude2;
                    if (mposition != null) {
                        latitude2 = mposition.getLatitude();
                        longitude2 = mposition.getLongitude();
                    } else {
                        // Without a last known location, the user is placed at latitude 1,
                        // longitude 1, and the distance is measured from that point.
                        latitude2 = 1;
                        longitude2 = 1;
                    }
                    int meters_user = MapFragment.distanceMeters(latitude2,
                            longitude2,
                            searchgrptlabel.getLatitude(),
                            searchgrptlabel.getLongitude());
                    // The text is the "within" resource, the meter count and "m", e.g. 250 metres
                    // gives "<within> 250 m".
                    String postscript = owner.getResources().getString(R.string.key_within) + " " + meters_user + " " + "m";
                    ((MainActivity) owner.getActivity()).setListener((Refreshable) GroupContactsFragment.currentInstance);
                    // The dialog id must parse as an integer or parseInt throws
                    // NumberFormatException; the fragment's simple class name is passed as the
                    // last argument.
                    owner.openProfile(Integer.parseInt(searchgrptlabel
                                    .getDialogId()),
                            searchgrptlabel.getTitleText(),
                            searchgrptlabel.getStatusText(),
                            postscript,
                            String.valueOf(searchgrptlabel.getLatitude()),
                            String.valueOf(searchgrptlabel
                                    .getLongitude()),
                            searchgrptlabel.getImageUrl(),
                            GroupContactsFragment.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Builds a byte string of length 2*second + 1. The first byte is 49 - 2*second_sixteen and
     * each later byte adds keyBytes[index], starting from index 4*fourth + 4. The null branch
     * cannot run because keyBytes is a constant.
     */
    private static String decodeKey(int second, int fourth, short second_sixteen) {
        byte[] key = keyBytes;
        int index = fourth * 4 + 4;
        int value = 49 - second_sixteen * 2;
        int size = second * 2 + 1;
        int position = 0;
        byte[] bytes = new byte[size];
        if (key == null) {
            value = size + index;
            index++;
        }
        while (true) {
            bytes[position++] = (byte) value;
            if (position == size) {
                return new String(bytes, 0);
            }
            value += key[index];
            index++;
        }
    }

    private static int seed = 92;
    private static final byte[] keyBytes = {59,95,-63,
            -100
    };

}

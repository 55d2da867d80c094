/*
 * Handles a tap on a contact row in one of three ways. In forward mode (the "Forword" argument is
 * true) it asks for confirmation before forwarding to the tapped chat, but it refuses the chat
 * that is already open. When there are no contacts or a search is active, it opens the tapped
 * user's profile with a distance label. Otherwise it opens the chat directly and clears that
 * dialog's unread count.
 */
package app.chat;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final FriendsContactFragment fragment;

    ItemClickListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getArguments() != null && fragment.getArguments().getBoolean("Forword")) {
            // Forwarding into the chat that is currently open only shows a toast and does not open
            // a dialog.
            if (!App.getInstance().getCurrentChatId().equals(((ChatGroup) fragment.adapter
                    .getItem(position)).getDialogId())) {
                // The pending "actionchatintent" is recorded before the dialog is built and again
                // before it is shown, so the shared positive listener acts on this row.
                fragment.setPendingClickListener(position, "actionchatintent", ((ChatGroup) fragment.adapter
                        .getItem(position)).getDialogId());
                
                Dialog dialog = DialogUtils.createConfirmDialog(
                        fragment.getActivity(), 
                        "Forward",
                        fragment.getResources().getString(R.string.forward_to) + " " + ((ChatGroup) fragment.adapter
                        .getItem(position)).getGroupTitle(),
                        FriendsContactFragment.pendingPositiveListener,
                        FriendsContactFragment.pendingNegativeListener);
                fragment.setPendingClickListener(position, "actionchatintent", ((ChatGroup) fragment.adapter
                        .getItem(position)).getDialogId());
                dialog.show();
                DialogUtils.applyDividerColor(fragment.getActivity(), dialog);
                
            } else
                DialogUtils.showLongToast(fragment.getActivity(),
                        fragment.getResources().getString(R.string.forwarded_same_user));
        } else if (fragment.contactCount == 0 || fragment.isSearching) {
            // Rows marked muted are ignored entirely in this branch.
            if (((ChatGroup) fragment.adapter.getItem(position)).isMuted())
                return;
            ChatGroup item = (ChatGroup) fragment.adapter.getItem(position);
            Location loc = ActivityTracker.getLastLocation();
            // Without a last known location, the distance is measured from latitude 1.0, longitude
            // 1.0 instead of the user's position.
            double userLatitude = 1.0, userLongitude = 1.0;
            if (loc != null) {
                userLatitude = loc.getLatitude();
                userLongitude = loc.getLongitude();
            }
            int distance = MapFragment.distanceMeters(userLatitude, userLongitude,
                    item.getLatitude(), item.getLongitude());

            // The label joins the localized "within" string, the distance in whole metres and "m",
            // for example "within 250 m" when distance is 250.
            String distanceMsg = fragment.getResources().getString(R.string.key_within) + " "
                    + distance + " " + "m";

            ((MainActivity) fragment.getActivity())
                    .setListener((Refreshable) fragment.currentFragment);
            // The dialog id doubles as the user id and must parse as an int, or Integer.parseInt
            // throws NumberFormatException.
            fragment.openProfile(Integer.parseInt(item.getDialogId()),
                    item.getTitleText(), item.getStatusText(),
                    distanceMsg, String.valueOf(item.getLatitude()),
                    String.valueOf(item.getLongitude()), item.getImageUrl(),
                    FriendsContactFragment.class.getSimpleName());
        } else {
            // A direct chat opens with an empty forwarded message, unlike the forward path that
            // passes the "ForwordMessage" argument.
            fragment.openChat(Integer.parseInt(((ChatGroup) fragment.adapter
                    .getItem(position)).getDialogId()), "");
            // The unread count is reset only when the incoming-messages map already has an entry
            // for this dialog id.
            if (App.getInstance().getIncomingMessages().containsKey(((ChatGroup) fragment.adapter
                    .getItem(position))
                    .getDialogId()))
                ((ListItem) App.getInstance()
                        .getIncomingMessages().get(((ChatGroup) fragment.adapter
                        .getItem(position)).getDialogId())).setUnreadCount(0);
        }
    }
}

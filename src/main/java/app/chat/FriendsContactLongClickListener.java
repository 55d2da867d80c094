/*
 * Returns false for every long press, reporting the event as not consumed, so the list view
 * carries on with its normal handling of the touch.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

// Item long click listener
class FriendsContactLongClickListener implements AdapterView.OnItemLongClickListener {
    final FriendsContactFragment fragment;

    FriendsContactLongClickListener(FriendsContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}

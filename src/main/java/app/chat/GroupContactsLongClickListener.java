/*
 * Long-press handler for the group list that performs no action and returns false, so the list
 * view treats the press as unhandled.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

class GroupContactsLongClickListener implements AdapterView.OnItemLongClickListener {
    final GroupContactsFragment owner;

    GroupContactsLongClickListener(GroupContactsFragment owner) {

        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        return false;
    }
}

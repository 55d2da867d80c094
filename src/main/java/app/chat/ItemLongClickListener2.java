package app.chat;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
    final GroupContactsFragment owner;

    ItemLongClickListener2(GroupContactsFragment owner) {

        this.owner = owner;
    }

    /**
     * Returns false, so the long click is not consumed and nothing else happens.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        return false;
    }
}

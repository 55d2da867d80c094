/*
 * Long-press handler for the favorites list. It returns false, so the long press is reported as
 * not consumed.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FavoritesFragment owner;

    ItemLongClickListener(FavoritesFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                   View view, int position, long id) {
        return false;
    }
}

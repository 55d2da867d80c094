/*
 * Supplies the swipe menu for a chat list. Each create call adds one delete item on a light-gray
 * background, 90 dp square, converted to pixels by the list view.
 */
package app.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.welvebex.contact.view.ChatTabListView;
import com.welvebex.welvebex.R;

class DeleteMenuCreator implements SwipeMenuCreator {
    final ContactListFragmentBase fragment;
    private final ChatTabListView listView;

    DeleteMenuCreator(ContactListFragmentBase fragment, ChatTabListView listView){
        this.fragment = fragment;
        this.listView = listView;
    }
    @Override
    public void create(SwipeMenu menu) {
        // getActivity must be non-null here, so the fragment has to be attached when the list
        // builds its menus.
        SwipeMenuItem deleteItem = new SwipeMenuItem(fragment.getActivity().getApplicationContext());
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE6, 0xE6, 0xE6)));
        deleteItem.setWidth(listView.dpToPx(90));
        deleteItem.setHeight(listView.dpToPx(90));
        deleteItem.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(deleteItem);
    }
}

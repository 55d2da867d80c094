/*
 * Base fragment for chat contact lists. It turns each row of a contact cursor into a ChatGroup
 * entry by joining it with the last-message summary, the unread count from ChatDatabase, and
 * online state from a snapshot of MainActivity's online-user map. It also attaches a swipe delete
 * menu to a ChatTabListView and opens another user's profile through MainActivity.showFragment.
 * onCreate turns on options-menu callbacks, and both menu callbacks pass straight to the
 * superclass.
 */
package app.chat;

import android.database.Cursor;
import android.os.Bundle;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import com.welvebex.contact.view.ChatTabListView;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.HashMap;
import java.util.List;

public abstract class ContactListFragmentBase extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host does not route onCreateOptionsMenu and onOptionsItemSelected
        // to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends to the listItems passed in and returns that same list, so the caller's list grows in
     * place. A null or empty cursor returns it unchanged. chatCards is optional and is filled only
     * when non-null.
     */
    public List<ListItem> buildContactList( Cursor contactCursor, List<ListItem> listItems, ChatDatabase db, HashMap<String, ListItem> chatCards) {
        // Copies the shared map once, so every row sees the same online state even if
        // MainActivity's map changes during the loop.
        HashMap<String, Boolean> onlineUsers = new HashMap<>(MainActivity.getInstance().onlineUsers);
        if (contactCursor != null && contactCursor.getCount() != 0) {
            // Because getCount is non-zero, moveToFirst lands on a row, and the do-while then
            // visits each row, the first one included.
            contactCursor.moveToFirst();
            do {
                String uCode = contactCursor.getString(contactCursor.getColumnIndex("user_id"));
                String contactName = contactCursor.getString(contactCursor.getColumnIndex("user_name"));
                String cursorValue  = contactCursor.getString(contactCursor.getColumnIndex(decodeString((short) 8, 54, 20)));
                String thumLink = UrlHelper.buildFullUrl(uCode);
                int unreadMsgCount;
                boolean onlineState ;
                String lastMessage;
                String timeStamp;
                // The summary map gives lastMessage and timeStamp below. A key that is absent from
                // it gives null, which is passed on into ChatGroup as is.
                HashMap<String, String> lastMsgMap = db.getLastMessageSummary(uCode , "sender_id", ChatConstants.userKey(uCode));

                // Get unread message count
                unreadMsgCount = countRows(uCode, db);

                lastMessage = lastMsgMap.get("content_value");
                timeStamp = lastMsgMap.get("message_date_time");

                if(!onlineUsers.isEmpty()){
                    // A user missing from the map counts as offline. For example, with the
                    // snapshot {"u1": true} and uCode "u2", get returns null and onlineState
                    // becomes false. The null check also keeps a null Boolean from being unboxed.
                    onlineState = onlineUsers.get(uCode) != null ? onlineUsers.get(uCode): false;
                }else
                    onlineState = false;

                //Friend Details
                ChatGroup obj = new ChatGroup(contactName, "" , uCode, onlineState, unreadMsgCount, "", thumLink, "", cursorValue,
                        lastMessage, timeStamp, 0.0, 0.0, false);
                listItems.add(obj);
                // Keyed by user id, so a duplicate id in the cursor replaces the earlier card here
                // while listItems keeps both entries.
                if(chatCards != null)
                    chatCards.put(uCode, obj);
            }while (contactCursor.moveToNext());
        }
        return listItems;
    }

    private static int seed = 170;
    private static final byte[] encodedLabels = {102, -6, -51, -91, -2, -14, 13, -9, -5, 4, -12, 6, -2, 7, -3, 5, -3, 5, 10, 1, -19, 13, -11, 2, -2, -14, 13, -4, -13, 12, -8, 5, -3, -2, 8, -2, 5, 5, 1, -19, 19, 1, -2, 3, -1, -7, 2, 11, 1, -17, 1, -11, 19, -11, 11, 1, -17, 1, 15, -7, 0, -5
    };
    /**
     * Returns the number of rows in the unread-messages cursor and closes that cursor. A null
     * cursor counts as 0.
     */
    public static int countRows(String friendId, ChatDatabase db){
        Integer count;
        final Cursor c = db.getUnreadMessages( friendId, decodeString((short) 12, 47, 68));
        if(c != null){
            count = c.getCount();
            c.close();
            return count;
        }
        else
            return 0;
    }

    public void setupMenu(ChatTabListView chatList){

            // The creator keeps this fragment so it can reach the activity context whenever the
            // list asks it for a menu.
            DeleteMenuCreator menuCreator = new DeleteMenuCreator(ContactListFragmentBase.this, chatList);
            chatList.setMenuCreator(menuCreator);
    }

    /**
     * Puts the profile fields into a Bundle under keys rebuilt by decodeString, then shows the
     * activity's indeterminate progress indicator before handing the new profile fragment to
     * MainActivity.
     */
    public void openProfile(int  tableKeyI, String first_name, String last_name, String android_id, String user_name, String email , String phone_number, String imgName)
    {
        Bundle args = new Bundle();
        args.putInt(decodeString((short) 7, 0, 0), tableKeyI);
        args.putString(decodeString((short) 5, 20, 0), first_name);
        args.putString(decodeString((short) 0, 27, 18), last_name);
        args.putString(decodeString((short) 5, 13, 17), android_id);
        args.putString(decodeString((short) 5, 47, 9), user_name);
        args.putString(decodeString((short) 4, 39, 9), email);
        args.putString(decodeString((short) 4, 5, 12), phone_number);
        args.putString("fragname", MapFragment.class.getSimpleName());
        args.putString("LoadFragment", "FragmentOtherUserProfile");

        OtherUserProfileFragment prSidenav = new OtherUserProfileFragment();
        prSidenav.setArguments(args);
        getActivity().setProgressBarIndeterminateVisibility(true);
        MainActivity.showFragment(prSidenav , true);
    }

    // Rebuilds a string from the encoded table.
    private static String decodeString(short length, int start, int base) {
        // Output length is 13 - length bytes. The first byte is 117 - base, and each later byte
        // adds the next table entry, starting at index start + 4. For example, length 8 gives 5
        // bytes, read from table[start + 4] onward.
        int size = 13 - length;
        int value = 117 - base;
        int index = start + 4;
        byte[] table = ContactListFragmentBase.encodedLabels;
        int pos = 0;
        byte[] out = new byte[size];
        if (table == null) {
            index++;
            value += size;
        }
        while(true) {
            out[pos] = ((byte)value);
            if(++pos == size) {
                break;
            }

            value += table[index];
            index++;
        }

        // The deprecated hibyte constructor with 0 maps each byte straight to a char 0–255. intern
        // returns the canonical instance of that string.
        return new String(out, 0).intern();
    }

}

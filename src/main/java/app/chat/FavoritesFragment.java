/*
 * Shows the user's favorite contacts in a swipeable, searchable list. onCreate loads favorites
 * from ChatDatabase into contacts and takes contactsById, the id-to-item map from
 * App.getIncomingMessages(). onCreateView builds the views and adapter once and reuses them
 * afterwards. onStart registers FavoritesUpdateReceiver, reloads the list and runs
 * RefreshFavoritesTask; onStop unregisters the receiver. Searching swaps the adapter for one over
 * searchResults through SearchListTask and showSearchResults. The inner tasks apply online flags
 * from a String-to-Boolean map, and RefreshFavoritesTask also adds and drops contacts named in
 * App's group-member lists.
 */
package app.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.contact.view.ChatTabListView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends ContactListFragmentBase implements BooleanMapCallback, Refreshable {

    /**
     * These are static so that SwipeMenuListener can read onRemoveClick after prepareRemoveDialog
     * sets it. Each call to prepareRemoveDialog replaces the previous listener.
     */
    static DialogInterface.OnClickListener onRemoveClick, onCancelClick;
    ChatTabListView listView;
    View rootView;
    ChatListAdapter adapter;
    /**
     * Backs the normal, non-search list. It is replaced by whatever buildContactList returns, so
     * other holders of the old list reference can go stale.
     */
    List<ListItem> contacts;
    List<ListItem> searchResults;
    UserPrefs contactStore;
    ChatDatabase database;
    /**
     * Lookup by dialog id used for online flags, empty-view decisions and removal.
     * RemoveFavoriteListener and the sync task reassign it from App after changing the App map.
     */
    HashMap<String, ListItem> contactsById;
    LinearLayout emptyView;
    /**
     * Row count of the last favorites query. syncContacts raises it by one for each new favorite
     * it loads.
     */
    int count = 0;
    boolean loading = false;
    String searchQuery = "";
    EditText searchEdit;
    ImageButton searchButton;
    SearchListTask searchTask;
    Dialog dialog;
    FavoritesFragment self;
    /**
     * Set to true when a search starts or results are shown. While true, SwipeMenuListener ignores
     * the delete action.
     */
    boolean inSearch = false;
    String tag = FavoritesFragment.class.getSimpleName();
    private final BroadcastReceiver updateReceiver = new FavoritesUpdateReceiver(this);
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree and adapter are built only on the first call. Later calls reuse rootView,
        // which must first be detached from its old parent because a View can belong to only one
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.friends_contact_list, container, false);
            listView = (ChatTabListView) rootView.findViewById(R.id.listview);
            searchEdit = (EditText) rootView.findViewById(R.id.search_edit_id);
            searchButton = (ImageButton) rootView.findViewById(R.id.button_search);
            emptyView = (LinearLayout) rootView.findViewById(R.id.list_empty_backg);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_imagestatus);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView_center);
            TextView textView = (TextView) rootView.findViewById(R.id.textView_center);
            imageView.setBackgroundResource(R.drawable.favorites_empty_img);
            textView.setText(getActivity().getResources().getString(R.string.favorite_empty_bg_text));
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_text_color), PorterDuff.Mode.SRC_IN);

            // The adapter starts over contacts, which onCreate has already filled.
            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, contacts, false, true);
            adapter.setHideSections(false);
            listView.setInSearchMode(false);
            listView.setAdapter(adapter);

            // Relies on contactsById having been set in onCreate, which runs before onCreateView.
            updateEmptyView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
        self = this;
        setupActionBar();
        setupMenu(listView);
        listView.setOnMenuItemClickListener(new SwipeMenuListener(this));
        listView.setOnSwipeListener(new SwipeCallbackListener(this));
        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));

        listView.setOnItemClickListener(new FavoritesItemClickListener(this));

        // The same dialog object is handed to SearchListTask. FavoritesSearchListener checks whether
        // it is showing before replacing it.
        dialog = DialogUtils.createSingleButtonDialog(getActivity(), R.string.limit_reached,
                R.string.limit_reached_message, R.string.dlg_ok,
                new NoOpDialogClickListener(this));

        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When incomplete is true, rows are built from the cursor and the cursor is closed here. When
     * it is false, the list shows a single placeholder row labelled with the no_match string,
     * through an adapter built with its first flag true. Either way the list is put in search mode
     * with section headers hidden.
     */
    public void showSearchResults(boolean incomplete, Cursor cursor) {
        if (incomplete) {
            inSearch = true;
            searchResults.clear();
            searchResults = buildContactList(cursor, searchResults, database, null);
            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, searchResults, false, true);
            adapter.setHideSections(true);
            listView.setInSearchMode(true);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            cursor.close();
        } else {
            inSearch = true;
            searchResults.clear();
            searchResults.add(new ChatGroup(self.getResources().getString(R.string.no_match),
                    self.getResources().getString(R.string.no_match),
                    decodeString((short) 0, 1, 0).intern(),
                    false, 0, "", null, "", "", "", "", 0.0, 0.0, true)
            );

            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, searchResults, true, true);
            adapter.setHideSections(true);
            listView.setInSearchMode(true);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the chat opener the user id and the favorites tab title as the back label.
     */
    public void openUserProfile(int id) {
        Bundle bundle = new Bundle();
        bundle.putString("back", getResources().getString(R.string.Favourites_tab));
        bundle.putInt("user_id", id);

        App.getInstance().openOneToOneChat(getActivity(), bundle);
    }

    /**
     * Tagging the button "clear" and showing the cancel icon marks it as being in search state.
     * Each call builds a new SearchListTask, since a task runs only once.
     */
    public void startSearch(String query) {
        inSearch = true;
        searchButton.setTag("clear");
        Drawable searchDrawable = getResources().getDrawable(R.drawable.ic_action_cancel);
        searchButton.setImageDrawable(searchDrawable);
        searchTask = new SearchListTask(dialog, listView, emptyView, getActivity(), progressBar, new FavoritesSearchListener(this));
        searchTask.execute(query);
    }

    /**
     * Stores a RemoveFavoriteListener bound to this list position and user id, for the confirm
     * dialog to use.
     */
    void prepareRemoveDialog(int pos, int id) {
        onRemoveClick = new RemoveFavoriteListener(this, id, pos);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(updateReceiver,
                new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
        // The list is first reloaded from the database on the UI thread. The task then applies
        // online flags and membership changes on the UI thread once it completes.
        refreshList();
        // The refresh task applies MainActivity's current onlineUsers map after the synchronous
        // reload.
        new FavoritesFragment.RefreshFavoritesTask().execute(MainActivity.getInstance().onlineUsers);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must stay paired with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * When the query returns rows, contacts is cleared and rebuilt from the cursor. With zero
     * rows, contacts keeps its previous contents. For example, going from 3 favorites to 0 leaves
     * the old 3 items in the list. The cursor is closed in both cases.
     */
    public void reloadContacts() {
        Cursor tempCursor = this.database.getFavoriteFriends(decodeString((short) 0, 0, 0).intern());
        // count is overwritten here, so any increments made by syncContacts do not survive the
        // next reload.
        count = tempCursor.getCount();
        if (count != 0) {
            this.contacts.clear();
            contacts = buildContactList(tempCursor, contacts, database, App.getInstance().getIncomingMessages());
        }
        tempCursor.close();
    }

    public void refreshOnlineStatus() {
        // Applies only the online flags, without the membership sync that RefreshFavoritesTask
        // performs.
        new FavoritesFragment.UpdateOnlineStatusTask().execute(MainActivity.getInstance().onlineUsers);
    }

    @Override
    public void onResult(HashMap<String, Boolean> newValues) {
        // BooleanMapCallback results take the full sync path, including member additions and
        // removals.
        new FavoritesFragment.RefreshFavoritesTask().execute(newValues);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = ChatDatabase.getInstance(this.getActivity());
        contacts = new ArrayList<ListItem>();
        searchResults = new ArrayList<ListItem>();
        contactStore = new UserPrefs(this.getActivity());
        reloadContacts();
        contactsById = App.getInstance().getIncomingMessages();
    }

    /**
     * Visibility is decided by contactsById, not by contacts. INVISIBLE keeps the list's layout
     * space while the empty background is shown.
     */
    public void updateEmptyView() {
        if (!contactsById.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            listView.setFastScrollEnabled(true);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setFastScrollEnabled(true);
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads from the database before pushing the items to the adapter. It touches the adapter,
     * so callers run it on the UI thread.
     */
    public void refreshList() {
        reloadContacts();
        adapter.setItems(contacts, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        setupActionBar();
        ((MainActivity) this.getActivity()).clearListener();
    }

    /**
     * Rebuilds the action bar header with the favorites title and a FavoritesSyncListener, whose
     * hooks do nothing.
     */
    public void setupActionBar() {
        new ActionBarHeader(this.getActivity(), ((SherlockFragmentActivity) getActivity()).getSupportActionBar(),
                getResources().getString(R.string.Favourites_tab), null, null, 0, new FavoritesSyncListener(this));
    }

    /**
     * Sets online flags in the background, then posts a ContactRefreshRunnable to the UI thread to
     * redraw.
     */
    class UpdateOnlineStatusTask extends AsyncTask<HashMap<String, Boolean>, Void, Void> {
        final FavoritesFragment fragment = FavoritesFragment.this;

        @Override
        protected Void doInBackground(HashMap<String, Boolean>... args) {
            return applyOnlineStatus(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            onStatusApplied(result);
        }

        protected Void applyOnlineStatus(HashMap<String, Boolean>... args_func) {
            // Any exception in the loop is caught, so onPostExecute still runs and the redraw is
            // still posted.
            try {
                HashMap<String, Boolean> val = args_func[0];
                // Skips all work before onCreateView has built the adapter.
                if (adapter != null) {
                    for (Map.Entry<String, Boolean> entry : val.entrySet()) {
                        ListItem item = contactsById.get(entry.getKey());
                        // Ids not among the favorites are skipped. Null values are skipped too,
                        // because unboxing them would throw.
                        if (item != null && entry.getValue() != null) {
                            boolean isOnline = entry.getValue();
                            item.setOnline(isOnline);
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return null;
        }

        protected void onStatusApplied(Void result) {
            // getActivity() is null once the fragment is detached, so the redraw is dropped then.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new ContactRefreshRunnable(this));
            }
        }
    }

    /**
     * doInBackground only stores the arguments. All the work runs in onPostExecute on the UI
     * thread, since it changes the adapter's items and the views.
     */
    class RefreshFavoritesTask extends AsyncTask<HashMap<String, Boolean>, Void, Void> {
        private HashMap<String, Boolean>[] syncArgs;

        @Override
        protected Void doInBackground(HashMap<String, Boolean>... args) {
            syncArgs = args;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            syncContacts(syncArgs);
            onSyncFinished(result);
        }

        protected Void syncContacts(HashMap<String, Boolean>... args_func) {
            HashMap<String, Boolean> value = args_func[0];
            // Two group-member lists are read under decoded keys. The first lists ids to add and
            // the second lists ids to remove.
            List<String> new_contacts = App.getInstance().getGroupMembers(decodeString((byte) -1, (byte) 0, (short) 0).intern());
            List<String> to_remove = App.getInstance().getGroupMembers(decodeString((byte) -1, (byte) 0, (short) 1).intern());

            if (adapter != null) {
                for (Map.Entry<String, Boolean> entry : value.entrySet()) {
                    ListItem item = contactsById.get(entry.getKey());
                    if (item != null && entry.getValue() != null) {
                        boolean isOnline = entry.getValue();
                        item.setOnline(isOnline);
                    }
                }
                int sz = new_contacts.size();
                // Each id from the first list that is not already a known favorite is looked up in
                // the database. A found row raises count, is appended through buildContactList,
                // and causes contactsById to be refreshed from App.
                for (int i = 0; i < sz; ++i) {
                    if (!contactsById.containsKey(new_contacts.get(i))) {
                        Cursor tempCursor = database.getFavoriteFriend(decodeString((byte) -1, (byte) 0, (short) 0).intern(), new_contacts.get(i).trim());
                        if (tempCursor.getCount() != 0) {
                            count++;
                            contacts = buildContactList(tempCursor, contacts, database, App.getInstance().getIncomingMessages());
                            contactsById = App.getInstance().getIncomingMessages();

                        }
                        tempCursor.close();
                    }
                }
                // Removal goes through the iterator of the adapter's item list, which avoids
                // ConcurrentModificationException. An item is dropped only when its dialog id is
                // in the removal list and still present in contactsById. The id is also deleted
                // from the App map.
                Iterator<ListItem> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    ListItem my_item = iterator.next();
                    for (int i = 0; i < to_remove.size(); ++i) {
                        if (contactsById.containsKey(to_remove.get(i))) {
                            if (my_item.getDialogId().equals(to_remove.get(i))) {
                                App.getInstance().getIncomingMessages().remove(to_remove.get(i));
                                contactsById = ((App.getInstance().getIncomingMessages()));
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Updates the empty view, reloads the list from the database, then clears a group-member
         * list under another decoded key. Clearing it means a later sync does not reprocess those
         * entries.
         */
        protected void onSyncFinished(Void result) {
            updateEmptyView();
            refreshList();
            App.getInstance().clearGroupMembers(decodeString((byte) -1, (byte) 0, (short) 2).intern());
        }

        private static final byte keyBytes[] = {
                115, -69, -35, -60};

        private static int seed = 49;

        // Rebuilds an obfuscated string from keyBytes.
        private static String decodeString(byte offsetSeed, byte lengthSeed, short startSeed) {
            int index = offsetSeed + 4;
            int out = 0;
            byte[] data = keyBytes;
            int current = startSeed + 49;
            // The length is lengthSeed * 2 + 1 and the first char is startSeed + 49. Each next
            // char adds keyBytes[offsetSeed + 5 + n].
            int length = lengthSeed * 2 + 1;
            byte[] result = new byte[length];
            if (data == null) {
                current = length + current;
            }
            while (true) {
                result[out++] = (byte) current;
                if (out == length) {
                    return new String(result, 0);
                }
                index++;
                current += data[index];
            }
        }
    }

    /**
     * setCancelable(false) means the user must press Yes, which shares the app, or the no-thanks
     * button, which cancels the dialog.
     */
    void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.app_share_search))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.dlg_yes),
                        new ShareYesListener(this))
                .setNegativeButton(getResources().getString(R.string.app_no_thx), new FavoritesShareCancelListener(this));

        builder.create().show();
    }

    /**
     * Sends a plain-text ACTION_SEND with subject and body through a chooser, so the user picks
     * the target app.
     */
    void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_share_text));
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.key_share)));
    }

    private static final byte keyBytes[] = {
            8, -81, 10, -60};

    private static int seed2 = 239;

    // Rebuilds an obfuscated string from keyBytes.
    private static String decodeString(short lengthSeed, int startSeed, int offsetSeed) {
        // The length is lengthSeed * 3 + 1 and the first char is 49 - startSeed. Each next char
        // subtracts keyBytes at an index starting from 4 - offsetSeed * 3.
        int index = 3 - offsetSeed * 3;
        int length = lengthSeed * 3 + 1;
        byte[] data = keyBytes;
        int out = 0;
        int current = 49 - startSeed;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            current = last + -current;
        }
        while (true) {
            result[out] = (byte) current;
            index++;
            if (out == last) {
                return new String(result, 0);
            }
            out++;
            current += -data[index];
        }
    }
}

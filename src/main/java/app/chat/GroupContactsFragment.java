/*
 * Shows the user's chat groups in a swipeable list, with a search box that filters them by digits
 * or by name, and dialogs for leaving, removing or sharing. onCreate loads the groups, fetches the
 * id-to-group map from App and registers a broadcast receiver. onCreateView builds the views once
 * and reattaches the listeners on every call. onStart runs a background task that appends waiting
 * groups read from the database. The groups list, the groupsById map and the adapter are shared
 * with the receiver and listener classes, which change them and then call refreshEmptyState and
 * refreshAdapter.
 */
package app.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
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
import com.welvebex.welvebex.ui.view.Gif_View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own TextWatcher for the search box, and as a Refreshable whose refresh reinstalls
 * the action bar header.
 */
public class GroupContactsFragment extends ContactListFragmentBase implements TextWatcher, Refreshable {

    ChatListAdapter adapter;
    ChatTabListView contactListView;
    LayoutInflater layoutInflater;
    LinearLayout emptyView;
    EditText searchEdit;
    /**
     * Trimmed text of the search box, updated on every edit; an empty value means no search.
     */
    String searchQuery = "";
    /**
     * True while search results or the no-match row are shown; onResume skips its compact refresh
     * while this is set.
     */
    boolean searchActive = false;
    ImageButton searchButton;
    /**
     * Full list of groups that backs the normal adapter; positions passed to LeaveGroupListener
     * index into it.
     */
    List<ListItem> groups;
    /**
     * Holds only the current search results and is rebuilt by each showSearchResults call.
     */
    List<ListItem> filteredGroups;
    SearchListTask searchTask = null;
    ChatDatabase groupDb;
    UserPrefs userSession;
    Dialog limitDialog;
    /**
     * Static so other classes can reach them; setPendingDeleteListener stores a LeaveGroupListener
     * bound to one list position here.
     */
    static DialogInterface.OnClickListener confirmListener, pendingDeleteListener;
    /**
     * Latest fragment whose view was created; getInstance returns it, and showSearchResults reads
     * string resources through it.
     */
    static GroupContactsFragment currentInstance;
    /**
     * Reassigned from App.getInstance().getOutgoingMessages() in several places; whether it is
     * empty decides if refreshEmptyState shows the list or the empty view.
     */
    HashMap<String, ListItem> groupsById;
    /**
     * Static so GroupUpdateReceiver can hide it and showProgress can show it; it stays null until
     * onCreateView has run.
     */
    static Gif_View progressGif;
    ProgressBar loadingBar;
    View rootView;
    MainActivity mainActivity = new MainActivity();
    ArrayList<String> selectedMembers;
    String memberList;

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver updateReceiver = new GroupUpdateReceiver(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then cached; on later calls the cached view is
        // detached from its old parent, because Android will not attach a view that still has a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.friends_contact_list, container, false);
            userSession = new UserPrefs(getActivity());
            contactListView = (ChatTabListView) rootView.findViewById(R.id.listview);
            searchEdit = (EditText) rootView.findViewById(R.id.search_edit_id);
            searchButton = (ImageButton) rootView.findViewById(R.id.button_search);
            emptyView = (LinearLayout) rootView.findViewById(R.id.list_empty_backg);
            ImageView onlyBackgroundImage = (ImageView) rootView.findViewById(R.id.imageView_center);
            TextView onlyTextView = (TextView) rootView.findViewById(R.id.textView_center);

            onlyBackgroundImage.setBackgroundResource(R.drawable.group_empty_img);
            onlyTextView.setText(getActivity().getResources().getString(R.string.group_empty_bg_text));

            loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar_imagestatus);
            // Tints the spinner's indeterminate drawable with the app text colour.
            loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_text_color), PorterDuff.Mode.SRC_IN);
            progressGif = (Gif_View) rootView.findViewById(R.id.progressBar);
            layoutInflater = inflater;

            filteredGroups = new ArrayList<ListItem>();
            // Built on the groups list that onCreate has already loaded, so the list can show
            // before LoadGroupsTask finishes.
            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, groups, true, true);
            adapter.setCompact(false);

            contactListView.setInSearchMode(false);
            contactListView.setAdapter(adapter);
            refreshEmptyState();

        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        }

        // Updated on every view creation, so the static accessors always point at the newest
        // fragment.
        currentInstance = this;

        // Everything from here to the return runs on every call, including when the cached view is
        // reused, so each listener is installed again.
        showAddGroupDialog();
        setupMenu(contactListView);
        contactListView.setOnMenuItemClickListener(new SwipeDeleteListener(this));
        contactListView.setOnSwipeListener(new SwipeActionListener(this));
        contactListView.setCloseInterpolator(new BounceInterpolator());
        contactListView.setOnItemLongClickListener(new GroupContactsLongClickListener(this));
        contactListView.setOnItemClickListener(new ListItemClickListener(this));
        // The dialog is only built here; it is handed to SearchListTask in startSearch.
        limitDialog = DialogUtils.createSingleButtonDialog(getActivity(), R.string.limit_reached, R.string.limit_reached_message, R.string.dlg_ok, new NoOpDialogListener(this));

        searchEdit.setOnEditorActionListener(new GroupContactsSearchEditorActionListener(this));

        searchEdit.addTextChangedListener(this);
        searchButton.setOnClickListener(new SearchClearClickListener(this));

        return rootView;

    }

    /**
     * Switches the search button into its clear state, with the tag "clear" and the cancel icon,
     * then runs SearchListTask on the query.
     */
    public void startSearch(String query) {
        searchActive = true;
        searchButton.setTag("clear");
        Drawable myFanceIcon = getResources().getDrawable(R.drawable.ic_action_cancel);
        searchButton.setImageDrawable(myFanceIcon);

        searchTask = new SearchListTask(limitDialog, contactListView, emptyView, getActivity(), loadingBar, new GroupLoadCallback(this));
        searchTask.execute(query);
    }

    /**
     * Every edit first resets the button to its search icon and an empty tag, undoing what
     * startSearch set.
     */
    @Override
    public void afterTextChanged(Editable s) {

        Drawable myFanceIcon = getResources().getDrawable(R.drawable.ic_action_search);
        searchButton.setImageDrawable(myFanceIcon);
        searchButton.setTag("");

        searchQuery = searchEdit.getText().toString().trim();

        // An empty query ends the search: the full list is rebound if it has groups, otherwise the
        // adapter is emptied and the empty view is shown.
        if (searchQuery.equals("")) {
            searchActive = false;
            if (!groups.isEmpty()) {
                adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, groups, false, true);
                adapter.setCompact(false);

                contactListView.setInSearchMode(false);
                contactListView.setAdapter(adapter);
            } else {
                // Any exception from clearing or refreshing is discarded, so the empty view is
                // still shown.
                try {
                    adapter.clear();
                    refreshAdapter();
                } catch (Exception e) {
                }

                emptyView.setVisibility(View.VISIBLE);
            }
        } else {

            // Digit-only queries search by phone only when they are at most five characters;
            // "12345" runs a query, while "123456" leaves the current list unchanged.
            if (searchQuery.matches("[0-9]+")) {
                if (searchQuery.length() <= 5) {
                    Cursor searchCursor = groupDb.searchFriendsByPhone(searchQuery);

                    if (searchCursor.getCount() != 0) {
                        showSearchResults(true, searchCursor);
                    } else {
                        showSearchResults(false, searchCursor);
                    }

                    searchCursor.close();

                    // Found or not, a result row is on screen, so the empty-state view is hidden.
                    if (searchActive && emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } else if (searchQuery.length() <= 3) {
                // Queries with any non-digit search by name only when they are at most three
                // characters; "abc" runs a query, while "abcd" changes nothing.
                Cursor searchCursor = groupDb.searchFriendsByName(searchQuery);
                if (searchCursor.getCount() != 0) {
                    showSearchResults(true, searchCursor);
                } else {
                    showSearchResults(false, searchCursor);
                }

                searchCursor.close();

                if (searchActive && emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Binds a fresh compact adapter in search mode: on a match it shows the rows built from the
     * cursor, and otherwise it shows a single placeholder row.
     */
    public void showSearchResults(boolean result, Cursor cr) {
        if (result) {
            searchActive = true;
            filteredGroups.clear();
            // The list returned by buildContactList becomes filteredGroups.
            filteredGroups = buildContactList(cr, filteredGroups, groupDb, null);

            // The second adapter flag is false here, but true in the no-match branch and in the
            // first adapter built in onCreateView.
            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, filteredGroups, false, true);
            adapter.setCompact(true);

            contactListView.setInSearchMode(true);
            contactListView.setAdapter(adapter);
            contactListView.setVisibility(View.VISIBLE);
            cr.close();

        } else {
            searchActive = true;
            filteredGroups.clear();
            // The placeholder uses the no-match text for both name fields and passes true as its
            // last argument.
            filteredGroups.add(new ChatGroup(currentInstance.getResources().getString(R.string.no_match), currentInstance.getResources().getString(R.string.no_match), decodeString(0, (short) -1, 0).intern(), false,
                    0, "", null, "", "", "", "", 0.0, 0.0, true));

            adapter = new ChatListAdapter(getActivity(), R.layout.friends_contact_item, filteredGroups, true, true);
            adapter.setCompact(true);

            contactListView.setInSearchMode(true);
            contactListView.setAdapter(adapter);
            contactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Captures the swiped or pressed row's position now, so a later dialog confirmation leaves
     * that same group.
     */
    void setPendingDeleteListener(final int position) {
        pendingDeleteListener = new LeaveGroupListener(this, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the adapter to groups first, then starts the task that appends waiting groups
        // and refreshes again when it finishes.
        refreshAdapter();
        new LoadGroupsTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a dialog with a custom layout: the first button is relabelled yes and leads to
     * FriendRemoveListener, the second is relabelled no and leads to DeleteConfirmListener, and
     * cancel only dismisses it.
     */
    public void showGroupPopup(Context context, int dialogTitle, String dialogContent, final String dialogId,
                               final String groupName, final String notaryEmail, final String groupInvitation, ListItem list) {

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(context);
        helpBuilder.setTitle(dialogTitle);
        helpBuilder.setMessage(dialogContent);

        // The layout is inflated without a parent because AlertDialog.Builder.setView attaches it.
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.group_invitation_popup, null);

        Button oneMonth = (Button) dialoglayout.findViewById(R.id.button_one_month);
        Button oneYear = (Button) dialoglayout.findViewById(R.id.button_one_year);
        Button cancelButton = (Button) dialoglayout.findViewById(R.id.button_cancel);
        oneMonth.setText(getActivity().getResources().getString(R.string.dlg_yes));
        oneYear.setText(getActivity().getResources().getString(R.string.dlg_no));

        helpBuilder.setView(dialoglayout);
        final AlertDialog helpDialog = helpBuilder.create();

        helpDialog.show();
        // Applied after show, because an AlertDialog creates its views only when it is first
        // shown.
        DialogUtils.applyDividerColor(getActivity(), helpDialog);

        oneMonth.setOnClickListener(new FriendRemoveListener(this, dialogId, helpDialog));
        oneYear.setOnClickListener(new DeleteConfirmListener(this, helpDialog, dialogId, list));
        cancelButton.setOnClickListener(new DismissDialogListener(this, helpDialog));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; the same activity is used for both calls.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside a search, resuming switches the full list to compact rows and redraws it.
        if (adapter != null && !searchActive) {
            adapter.setCompact(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // groups ends up as the list returned by GroupLoader.loadGroups.
        groupDb = ChatDatabase.getInstance(getActivity());
        groups = new ArrayList<ListItem>();
        filteredGroups = new ArrayList<ListItem>();
        groups = GroupLoader.loadGroups(getActivity());
        groupsById = App.getInstance().getOutgoingMessages();
        // Listens for the DISPLAY_MESSAGE action; GroupUpdateReceiver then updates groups and
        // groupsById.
        getActivity().registerReceiver(updateReceiver, new IntentFilter(
                "com.welvebex.welvebex.DISPLAY_MESSAGE"));
    }

    /**
     * Refetches the map, then shows the list and hides the empty view when it has entries, or the
     * reverse when it is empty; fast scroll is enabled in both cases.
     */
    public void refreshEmptyState() {
        groupsById = App.getInstance().getOutgoingMessages();
        if (!groupsById.isEmpty()) {
            contactListView.setVisibility(View.VISIBLE);
            contactListView.setFastScrollEnabled(true);
            emptyView.setVisibility(View.GONE);
        } else {
            contactListView.setFastScrollEnabled(true);
            contactListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs onCreateView to have run, since progressGif is only assigned there.
     */
    public static void showProgress() {
        progressGif.setVisibility(View.VISIBLE);
    }

    public static GroupContactsFragment getInstance() {
        return currentInstance;
    }

    /**
     * Posts the removal to the UI thread, so it may be called from a background thread.
     */
    public void showMessage(String dialogId) {
        getActivity().runOnUiThread(new RemoveEntryRunnable(this, dialogId));
    }

    /**
     * Always rebinds to the full groups list, so calling it while a search is shown replaces the
     * results.
     */
    public void refreshAdapter() {
        adapter.setItems(groups, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        showAddGroupDialog();
        ((MainActivity) getActivity()).clearListener();
    }

    public void showAddGroupDialog() {
        // Builds a header for the Groups tab with the add-group icon and a MainActivityCallback;
        // the object is not kept.
        new ActionBarHeader(getActivity(), ((SherlockFragmentActivity) getActivity()).getSupportActionBar(),
                getResources().getString(R.string.Groups_tab), null, null, R.drawable.addnewgroup, new MainActivityCallback(this));
    }

    /**
     * The prompt can't be cancelled by back or outside taps: yes goes to ReloadClickListener, and
     * no thanks goes to CancelDialogListener.
     */
    void showShareSearchPrompt() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getResources().getString(R.string.app_share_search)).setCancelable(false).setPositiveButton(getResources().getString(R.string.dlg_yes), new ReloadClickListener(this))
                .setNegativeButton(getResources().getString(R.string.app_no_thx), new CancelDialogListener(this));
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Sends the share title and text as a plain-text ACTION_SEND through a chooser, so the user
     * picks the target app.
     */
    void shareApp() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_title));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_text));

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.key_share)));
    }

    // Asynchronous Task
    class LoadGroupsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the UI thread and appends one ChatGroup to groups and groupsById for each
         * listed dialog id that has a database row; ids with no row are skipped.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the waiting dialog ids from App under a computed key; onPostExecute clears the
            // same key, so the ids are not added again on the next start.
            List<String> waitList = App.getInstance().getGroupMembers(decodeLabel((byte) (1 & decodeSeed), (byte) (1 & decodeSeed), (byte) ((1 & decodeSeed) - 1)).intern());
            App.getInstance().getGroupMembers("6");
            for (String dialogId : waitList) {
                Cursor userCursor = groupDb.getGroupById(dialogId);
                if (userCursor != null && userCursor.getCount() != 0) {
                    userCursor.moveToFirst();

                    String userGroupName = userCursor.getString(userCursor.getColumnIndex("groupname"));
                    // The profile column name is computed by decodeLabel rather than written as a
                    // literal.
                    String userIntendedProfile = userCursor.getString(userCursor.getColumnIndex(decodeLabel((short) 0, 18, (byte) (1 & decodeSeed)).intern()));
                    String userId = userCursor.getString(userCursor.getColumnIndex("groupdialog_id"));
                    String cursorAcceptedStatus = userCursor.getString(userCursor.getColumnIndex("groupacceptedstatus"));
                    String cursorOwnerName = userCursor.getString(userCursor.getColumnIndex("ownername"));
                    String cursorGroupUsers = userCursor.getString(userCursor.getColumnIndex("groupusers"));
                    String ownerId = userCursor.getString(userCursor.getColumnIndex("ownerid"));
                    HashMap<String, String> userGroupLastMessageAttributes = groupDb.getLastMessageSummary(userId, "groupdialog_id", ChatConstants.userKey(userId));
                    String displayUserIntendedProfile = UrlHelper.buildPath(userIntendedProfile);

                    // When the accepted status equals the computed label, the status string itself
                    // is parsed as the count argument; otherwise the unread count is read from the
                    // database.
                    if (cursorAcceptedStatus.equals(decodeLabel((byte) (1 & decodeSeed), (byte) ((1 & decodeSeed) - 1), (byte) ((1 & decodeSeed) - 1)).intern())) {
                        ChatGroup newWaitingUser = new ChatGroup(userGroupName, cursorGroupUsers, userId, false, Integer.parseInt(cursorAcceptedStatus), cursorOwnerName, displayUserIntendedProfile, userGroupName,
                                ownerId, userGroupLastMessageAttributes.get("content_value"), userGroupLastMessageAttributes.get("message_date_time"), 0.0, 0.0, false);

                        groups.add(newWaitingUser);
                        groupsById.put(userId, newWaitingUser);
                    } else {
                        ChatGroup newUser = new ChatGroup(userGroupName, cursorGroupUsers, userId, false, GroupLoader.countUnread(userId, groupDb), cursorOwnerName, displayUserIntendedProfile,
                                userGroupName, ownerId, userGroupLastMessageAttributes.get("content_value"), userGroupLastMessageAttributes.get("message_date_time"), 0.0, 0.0, false);

                        groups.add(newUser);
                        groupsById.put(userId, newUser);
                    }
                }
                userCursor.close();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the loop, so the views are refreshed only once all rows are
         * added.
         */
        protected void onPostExecute(Void res) {
            refreshEmptyState();
            refreshAdapter();
            App.getInstance().clearGroupMembers(decodeLabel((byte) (1 & decodeSeed), (byte) (1 & decodeSeed), (byte) ((1 & decodeSeed) - 1)).intern());
        }

        // Builds an obfuscated string from the table
        private static String decodeLabel(short specifier, int depth, int sample) {
            // Returns a string of 4 - specifier*3 bytes: the first byte is depth*3 + 49, and each
            // later one adds table[pos] + 1, with pos starting at 7 - sample*3 and moving forward;
            // new String(data, 0) uses 0 as the high byte of every char.
            int value = depth * 3 + 49;
            int length = 4 - specifier * 3;
            int pos = 7 - sample * 3;
            byte[] table = decodeTable;
            int counter = 0;
            byte[] data = new byte[length];
            if (table == null) {
                value = pos + length + 1;
                pos++;
            }
            while (true) {
                data[counter] = (byte) value;
                if (++counter == length) {
                    return new String(data, 0);
                }
                value = value + table[pos] + 1;
                pos++;
            }
        }

        private static final byte[] decodeTable = {6, 118, 28, 75, 13, -13, -6};
        /**
         * Used only through the mask 1 & decodeSeed when building the arguments for decodeLabel.
         */
        private static int decodeSeed = 95;
    }

    // Builds an obfuscated string from the table
    private static String decodeString(int specifier, short depth, int sample) {
        // Returns a string of 1 - specifier*4 bytes that starts at 48 - sample*3; pos starts at
        // depth + 4 and is advanced before each table entry is added, so the first entry read is
        // table[depth + 5].
        byte[] table = decodeTable;
        int pos = depth + 4;
        int length = 1 - specifier * 4;
        int counter = 0;
        int value = 48 - sample * 3;
        byte[] data = new byte[length];
        if (table == null) {
            value = pos + value;
        }
        while (true) {
            data[counter] = (byte) value;
            counter++;
            if (counter == length) {
                return new String(data, 0);
            }
            pos++;
            value += table[pos];
        }
    }

    private static final byte[] decodeTable = {124, 13, -85, -120};
    private static int decodeSeed = 229;

}

/*
 * Shows the friend-request contact list and a search over it. onCreate reads rows from
 * ChatDatabase into contacts and takes contactsById from App's shared map. onCreateView inflates
 * the layout once, reuses it afterwards, and wires the list, the swipe menu and the search
 * listeners. A search runs SearchListTask with a ContactSearchCallback, and onSearchResult
 * replaces the adapter with result rows or one no-match row. onStart registers the message
 * receiver, refreshes the list and runs LoadContactsTask to update online flags and merge new
 * contacts; onStop unregisters the receiver. The static fields are read directly by the listener
 * classes.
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
import com.welvebex.welvebex.services.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchFragment extends ContactListFragmentBase implements
		BooleanMapCallback, Refreshable{

	/**
	 * Static so that DeleteContactListener and ContactSearchCallback can reach it; onCreateView,
	 * onSearchResult and the callback each replace it, and refreshList writes into whichever
	 * adapter is current.
	 */
	static ChatListAdapter contactAdapter;
	/**
	 * Assigned by setDeleteListener just before MenuItemClickListener builds the delete dialog,
	 * which receives whatever listener is stored here at that moment.
	 */
	static DialogInterface.OnClickListener deleteListener;
	static DialogInterface.OnClickListener deleteCancelListener;
	ContactSearchFragment self;
	List<ListItem> contacts;
	List<ListItem> searchResults;
	String tag = ContactSearchFragment.class.getSimpleName();
	UserPrefs contactManager;
	Dialog loadingDialog;
	ChatDatabase database;
	/**
	 * Registered in onStart and unregistered in onStop; the two calls must stay paired, or
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	private final BroadcastReceiver messageReceiver = new ContactSearchMessageReceiver(this);
	View rootView;
	/**
	 * The map is taken from App.getFailedMessages and is re-read after each change; its emptiness
	 * decides whether the list or the empty view is shown.
	 */
	HashMap<String, ListItem> contactsById;
	String[] buffer = new String[100];
	/**
	 * Starts as the onCreate cursor count and grows by one for each new id that LoadContactsTask
	 * finds in the database.
	 */
	int contactCount;
	static ChatTabListView listView;
	boolean initialized = false;
	static Context context;
	/**
	 * Set by startSearch and onSearchResult; MenuItemClickListener offers delete only while this
	 * is false, because row positions then index contacts.
	 */
	boolean searchMode = false;
	String searchText = "";
	String currentUserId;
	String userName;
	String userTag;
	EditText searchEdit;
	ImageButton searchButton;
	LinearLayout emptyView;
	SearchListTask searchTask;
	ProgressBar progressBar;
	/**
	 * Table of byte steps read by the static decodeString; several calls also take their arguments
	 * from entries here, so editing any entry changes every string built from it.
	 */
	private static final byte[] encodedData = {9, 120, -113, -8, -2, -14, 13, -9, -5, 4, -12, 6, -2, 7, -3, 5, -3, 5, 10, 1, -19, 13, -11, 2, -2, -14, 13, -4, -13, 12, -8, 5, -3, -2, 8, -2, 5, 5, 1, -19, 19, 1, -2, 3, -1, -7, 2, 11, 1, -17, 1, -11, 19, -11, 11, 1, -17, 1};
	private static int defaultCount = 48;
	/**
	 * Used here and in DeleteContactListener only as the outer instance needed to create
	 * MainActivity.UnreadCountTask.
	 */
	MainActivity mainActivity = new MainActivity();
	
	/**
	 * Builds the layout only on the first call. Later calls reuse the cached rootView, but the
	 * listeners and the limit-reached dialog are recreated on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.friends_contact_list,
					container, false);
			listView = (ChatTabListView) rootView
					.findViewById(R.id.listview);
			searchEdit = (EditText) rootView
					.findViewById(R.id.search_edit_id);
			searchButton = (ImageButton) rootView
					.findViewById(R.id.button_search);

			emptyView = (LinearLayout) rootView
					.findViewById(R.id.list_empty_backg);
			ImageView imgLayout = (ImageView) rootView
					.findViewById(R.id.imageView_center);
			TextView txtLayout = (TextView) rootView
					.findViewById(R.id.textView_center);
			imgLayout
					.setBackgroundResource(R.drawable.friendrequest_empty_img);
			txtLayout.setText(getActivity().getResources().getString(
					R.string.friend_request_empty_bg_text));
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar_imagestatus);
			progressBar.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.app_text_color),
					android.graphics.PorterDuff.Mode.SRC_IN);
			database = ChatDatabase.getInstance(getActivity());
			context = getActivity();
			// Built on the contacts list that onCreate filled; sections are shown in normal mode
			// and hidden for search results.
			contactAdapter = new ChatListAdapter(getActivity(),
					R.layout.friends_contact_item, contacts, false, true);
			contactAdapter.setHideSections(false);
			listView.setInSearchMode(false);
			listView.setAdapter(contactAdapter);
			// Reads contactsById, so onCreate must already have set it; the Fragment lifecycle
			// runs onCreate before onCreateView.
			updateEmptyState();

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		self = this;
		loadContacts();
		setupMenu(listView);
		listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
		listView.setOnSwipeListener(new SwipeListener(this));
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setOnItemLongClickListener(new ContactSearchLongClickListener(this));
		listView.setOnItemClickListener(new ContactSearchItemClickListener(this));
		// This limit-reached dialog is handed to each SearchListTask;
		// ContactSearchCallback.onComplete swaps it for an error dialog only when it is not
		// showing.
		loadingDialog = DialogUtils.createSingleButtonDialog(getActivity(),
				R.string.limit_reached, R.string.limit_reached_message,
				R.string.dlg_ok, new ContactSearchLimitOkListener(this));

		searchEdit.setOnEditorActionListener(new ContactSearchEditorActionListener(this));
		searchButton.setOnClickListener(new ContactSearchButtonClickListener(this));
		searchEdit.addTextChangedListener(new ContactSearchTextWatcher(this));

		return rootView;
	}

	/**
	 * With a true result, builds rows from the cursor, hides sections and closes the cursor.
	 * Otherwise, it shows a single placeholder row whose two text fields both hold the no_match
	 * string.
	 */
	public void onSearchResult(boolean result, Cursor results) {
		if (result) {
			searchMode = true;
			// The list is emptied and then passed to buildContactList, whose returned list
			// replaces searchResults.
			searchResults.clear();
			searchResults = buildContactList(results, searchResults,
					database, null);
			contactAdapter = new ChatListAdapter(getActivity(),
					R.layout.friends_contact_item, searchResults, false, true);
			contactAdapter.setHideSections(true);
			listView.setInSearchMode(true);
			listView.setAdapter(contactAdapter);
			listView.setVisibility(View.VISIBLE);
			results.close();

		} else {
			searchMode = true;
			searchResults.clear();
			searchResults
					.add(new ChatGroup(self.getResources().getString(R.string.no_match), self.getResources().getString(R.string.no_match), decodeString((byte) (encodedData[19]-1), (byte) (encodedData[19]-1), (byte) ((byte) (encodedData[19]-1) | 0x45)), false, 0, "", null, "", "", "", "", 0.0, 0.0, true));
			// The adapter's third argument is true here and false for real results; both branches
			// hide sections and put the list in search mode.
			contactAdapter = new ChatListAdapter(getActivity(),
					R.layout.friends_contact_item, searchResults, true, true);
			contactAdapter.setHideSections(true);
			listView.setInSearchMode(true);
			listView.setAdapter(contactAdapter);
			listView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Turns the search button into a clear button, using the tag "clear" and the cancel icon, then
	 * runs the query in the background; results arrive through ContactSearchCallback.
	 */
	public void startSearch(String string) {
		searchMode = true;
		searchButton.setTag("clear");
		Drawable cancel = getResources().getDrawable(
				R.drawable.ic_action_cancel);
		searchButton.setImageDrawable(cancel);
		// A new task is created on each search because an AsyncTask instance can be executed only
		// once.
		searchTask = new SearchListTask(loadingDialog, listView, emptyView,
				getActivity(), progressBar, new ContactSearchCallback(this));
		searchTask.execute(string);

	}

	/**
	 * Packs the arguments, plus the userName and userTag fields, under keys built by decodeString,
	 * adds the fixed keys concateString, fragname and LoadFragment, and shows
	 * OtherUserProfileFragment through MainActivity.showFragment.
	 */
	public void openProfileFragment(String name, String email,
			String concate_email_name, String devId, String imageurl,
			int userid, int position) {

		Bundle bundle = new Bundle();
		
		bundle.putInt(decodeString(encodedData[15], (byte) (encodedData[15] | 42), (byte) (encodedData[19]-1)), userid);
		bundle.putString(decodeString(encodedData[13], (byte) 27, (byte) (encodedData[19]-1)), name);
		bundle.putString(decodeString(encodedData[29], (byte) (encodedData[40]+1), (byte) (encodedData[40]-1)), email);
		bundle.putString(decodeString(encodedData[13], (byte) 34, (byte) (-(encodedData[49])) ), devId);
		bundle.putString(decodeString(encodedData[13], (byte) (encodedData[19]-1), (byte) (encodedData[0])), userName);
		bundle.putString(decodeString(encodedData[34], (byte) (encodedData[34]), (byte) (encodedData[0])), userTag);
		bundle.putString("concateString", concate_email_name);
		bundle.putString(decodeString(encodedData[34], (byte) (encodedData[34] | 34), (byte) (encodedData[29])), imageurl);
		bundle.putString("fragname", ContactSearchFragment.class.getSimpleName());
		bundle.putString("LoadFragment", "FragmentOtherUserProfile");
		OtherUserProfileFragment otherUserProfileFragment = new OtherUserProfileFragment();
		otherUserProfileFragment.setArguments(bundle);
		MainActivity.showFragment(otherUserProfileFragment, true);

				
	}

	/**
	 * The listener is stored in a static field, so it must be set before the delete dialog is
	 * created.
	 */
	void setDeleteListener(int position) {
			deleteListener = new DeleteContactListener(this, position);
	}

	/**
	 * The order of steps is: start the unread-count task, register the receiver, push contacts
	 * into the adapter, then merge online state from MainActivity's onlineUsers map.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mainActivity.new UnreadCountTask().execute(new Integer[0]);
		getActivity().registerReceiver(messageReceiver,
				new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		refreshList();
		new LoadContactsTask().execute(MainActivity.getInstance().onlineUsers);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(messageReceiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does not call super and writes nothing into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Registers this fragment as MainActivity's Refreshable listener, which refresh later clears.
	 * gender and birthday go under the same keys that openProfileFragment uses for devId and
	 * userName, and fragname names MapFragment.
	 */
	public void openOtherUserProfile(int userId, String name, String email,
			String gender, String birthday, String imageUrl, String address) {
		((MainActivity) getActivity()).setListener((Refreshable) self);
		Bundle bundle = new Bundle();
		bundle.putInt(decodeString(encodedData[15], (byte) (encodedData[15] | 42), (byte) (encodedData[19]-1)), userId);
		bundle.putString(decodeString(encodedData[13], (byte) 27, (byte) (encodedData[19]-1)), name);
		bundle.putString(decodeString(encodedData[29], (byte) (encodedData[40]+1), (byte) (encodedData[40]-1)), email);
		bundle.putString(decodeString(encodedData[13], (byte) 34, (byte) (-(encodedData[49])) ), gender);
		bundle.putString(decodeString(encodedData[13], (byte) (encodedData[19]-1), (byte) (encodedData[0])), birthday);
		bundle.putString(decodeString(encodedData[34], (byte) (encodedData[34]), (byte) (encodedData[0])), imageUrl);
		bundle.putString(decodeString(encodedData[34], (byte) (encodedData[34]), (byte) (encodedData[0])), imageUrl);
		bundle.putString(decodeString(encodedData[34], (byte) (encodedData[34] | 34), (byte) (encodedData[29])), address);
		bundle.putString("fragname", MapFragment.class.getSimpleName());
		bundle.putString("LoadFragment", "FragmentOtherUserProfile");
		OtherUserProfileFragment otherUserProfileFragment = new OtherUserProfileFragment();
		otherUserProfileFragment.setArguments(bundle);
		getActivity().setProgressBarIndeterminateVisibility(true);
		MainActivity.showFragment(otherUserProfileFragment, true);

	}

	/**
	 * Each new online-status map from BooleanMapCallback starts a fresh LoadContactsTask.
	 */
	@Override
	public void onResult(HashMap<String, Boolean> result) {
			new LoadContactsTask().execute(result);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * In the background, it marks known contacts online and adds ids from App group "5" that are
	 * not yet mapped. On the UI thread, it then shows the list, refreshes it and clears that
	 * group.
	 */
	class LoadContactsTask extends AsyncTask<HashMap<String, Boolean>, Void, Void> {

		private static final byte[] taskData = {115, -69, -35, -60};
		private static int taskKey = 99;

		@Override
		protected Void doInBackground(HashMap<String, Boolean>... params) {
			
			try{
			HashMap<String, Boolean> onlineUsers = (HashMap<String, Boolean>) params[0];
			List<String> localContacts = App.getInstance().getGroupMembers("5");
			if(contactAdapter!=null) {
			
				 for (Map.Entry<String, Boolean> entry : onlineUsers.entrySet()) {
					if(contactsById!=null){
					ListItem item = contactsById.get(entry.getKey());
					if (item != null && entry.getValue() != null) {
						// The status comes from ChatService.requestFlags for currentUserId, or
						// false when absent; the entry's own value only has to be non-null.
						boolean status = ChatService.requestFlags.get(currentUserId) == null ? false : ChatService.requestFlags.get(currentUserId);
						item.setOnline(status);
						
					}
					}

				}
			}
			for (String id : localContacts) {
				// Ids already in contactsById are skipped, so each new id triggers at most one
				// database query per run.
				if (!contactsById.containsKey(id)) {
					Cursor cursor = database.getFriendRequestStatus(decodeString(-1, 0, (byte) 0).intern(), id);
					
					if(cursor.getCount()!=0){
						contactCount++;
						contacts = buildContactList(cursor, contacts, database, App.getInstance().getFailedMessages());
						contactsById = App.getInstance().getFailedMessages();
					}
				
					cursor.close();
				}
			}
		}catch(Exception e){
		}
			return null;
		}



		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		/**
		 * Switches to the list only when the map has entries and leaves the views unchanged
		 * otherwise. Clearing group "5" afterwards stops the same ids from being processed on the
		 * next run.
		 */
		protected void onLoadFinished(Void result) {
			if (!contactsById.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				listView.setFastScrollEnabled(true);
			}

			refreshList();
			App.getInstance().clearGroupMembers("5");
		}

		/**
		 * Builds length*3+1 bytes: the first is 49 - 2*seed, and each next byte adds
		 * taskData[index+5+k]. With length 0 the loop stores one byte and returns before reading
		 * taskData. new String(bytes, 0) turns each byte into one char with a zero high byte.
		 */
		private static String decodeString(int index, int length, byte seed) {
			int size = length * 3 + 1;
			int dataIndex = index + 4;
			int value = 49 - seed * 2;
			int position = 0;
			byte[] data = taskData;
			byte[] result = new byte[size];
			int last = size - 1;
			if (data == null) {
				value = dataIndex + value;
			}
			while (true) {
				dataIndex++;
				result[position] = (byte) value;
				if (position++ == last) {
					return new String(result, 0);
				}
				value += data[dataIndex];
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	/**
	 * Builds length+1 bytes: the first is 117 - seed, and each later byte adds the next
	 * encodedData entry, starting at 51 - index. That index and the following length-1 entries
	 * must lie within the 58-entry table. Each sum is narrowed to a byte, and the result is
	 * interned.
	 */
	private static String decodeString(short length, short index, short seed) {
		int position = 0;
		int dataIndex = 51 - index;
		byte[] data = encodedData;
		int value = 117 - seed;
		int size = length + 1;
		byte[] result = new byte[size];
		int last = size - 1;
		if (data == null) {
			value = dataIndex + value;
			dataIndex++;
		}
		while (true) {
			result[position] = (byte) value;
			if (position == last) {
				return new String(result, 0).intern();
			}
			byte step = data[dataIndex];
			position++;
			value += step;
			dataIndex++;
		}
	}

	/**
	 * Reads friends by request status, builds contacts with searchResults passed as the working
	 * list, and takes contactsById from App. These must be set here before onCreateView and
	 * updateEmptyState use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = ChatDatabase.getInstance(getActivity());
		contacts = new ArrayList<ListItem>();
		searchResults = new ArrayList<ListItem>();
		contactManager = new UserPrefs(getActivity());
		Cursor cursor = database
				.getFriendsByRequestStatus(decodeString((byte) (encodedData[19]-1), (byte) (encodedData[19]-1), (byte) ((byte) (encodedData[19]-1) | 0x44)));
		if(cursor!=null&&cursor.getCount()!=0){
			contactCount = cursor.getCount();
			contacts = buildContactList(cursor, searchResults, database,
				App.getInstance().getFailedMessages());
			
		}
		cursor.close();
		contactsById = App.getInstance().getFailedMessages();
	}

	/**
	 * If the map has entries, shows the list; otherwise it makes the list INVISIBLE, so it keeps
	 * its layout space, and shows the empty view. Fast scroll is enabled in both branches.
	 */
	public void updateEmptyState() {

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
	 * Hands contacts to whatever adapter is current, including one built for search results, then
	 * redraws.
	 */
	public void refreshList() {
		contactAdapter.setItems(contacts, true);
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshable callback from MainActivity; after reloading, it drops the listener that
	 * openOtherUserProfile registered.
	 */
	@Override
	public void refresh() {
		loadContacts();
		((MainActivity) getActivity()).clearListener();
	}

	/**
	 * Only creates an ActionBarHeader titled with the friend-request tab string; its callbacks go
	 * to FriendLoadCallback.
	 */
	public void loadContacts() {
		new ActionBarHeader(getActivity(),
				((SherlockFragmentActivity) getActivity()).getSupportActionBar(), getResources()
						.getString(R.string.Friend_Request_tab), null, null,
				0, new FriendLoadCallback(this));

	}

	/**
	 * Reached from ContactSearchCallback when a search reports exactly one result; the dialog
	 * cannot be dismissed without choosing yes or no.
	 */
	void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.app_share_search))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.dlg_yes),
						new ContactSearchShareYesListener(this))
				.setNegativeButton(
						getResources().getString(R.string.app_no_thx),
						new ContactSearchShareCancelListener(this));
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Sends the share subject and text as plain text through a system chooser.
	 */
	void shareApp() {
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/plain");
		iShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_title));
		iShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_text));
		startActivity(Intent.createChooser(iShare, getResources().getString(R.string.key_share)));
	}

}

/*
 * Fragment that lists the user's friends from ChatDatabase, searches them, deletes them with their
 * stored media, and opens one-to-one chats. onCreate loads contacts and takes contactMap from
 * App's read-messages map. onCreateView builds the view once and wires the listeners. onStart
 * registers ContactUpdateReceiver and starts ContactLoadTask, and onStop unregisters the receiver.
 * Outside search, contacts backs the adapter; during search a fresh adapter is backed by
 * searchResults, and isSearching records that. The inner AsyncTasks set online flags off the UI
 * thread and post list changes back to it.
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
import android.os.Environment;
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
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsContactFragment extends ContactListFragmentBase implements BooleanMapCallback, Refreshable
{

	ChatDatabase database;
	boolean contactsLoaded;
	List<ListItem> contacts;
	View rootView;
	LinearLayout emptyView;
	ChatListAdapter adapter;
	Dialog dialog;
	ChatTabListView listView;
	/**
	 * Keyed by user id. It is replaced by App's read-messages map after loads, and it decides
	 * whether a sender or group member is already listed.
	 */
	HashMap<String, ListItem> contactMap;
	Gif_View loadingView;
	/**
	 * Row count of the last friends query, raised by one for each group member that
	 * ContactLoadTask appends.
	 */
	int contactCount;
	List<ListItem> searchResults;
	ImageButton searchButton;
	boolean isSearching;
	String query;
	String logTag;
	/**
	 * Static, so one value is shared by every instance; setPendingClickListener overwrites it and
	 * the last call wins.
	 */
	static DialogInterface.OnClickListener pendingPositiveListener;
	static DialogInterface.OnClickListener pendingNegativeListener;
	ProgressBar progressBar;
	SearchListTask filterTask;
	EditText searchEdit;
	UserPrefs session;
	/**
	 * Set to this in onCreateView; showSearchResults reads resources through it.
	 */
	FriendsContactFragment currentFragment;
	private final BroadcastReceiver contactReceiver;
	private static final byte lookupTable[] = {
		99, -126, 125, 115, 6, -16, -2, 16, -8, 0, 
		4, -12, 3
	};
	private static int keySeed = 17;

	public FriendsContactFragment()
	{
		contactsLoaded = false;
		isSearching = false;
		query = "";
		logTag = FriendsContactFragment.class.getSimpleName();
		// Created once per fragment, so onStart registers and onStop unregisters the same
		// instance.
		contactReceiver = new ContactUpdateReceiver(this);
	}

	public void deleteConversation(int userId)
	{
		// Walks each stored message with this user and deletes its image, video or voice file from
		// external storage; text messages have no file. The SENT subfolder is chosen when the
		// sender equals the session's key.
		Cursor cursor = database.getMessages(ChatConstants.userKey(String.valueOf(userId)), false);
		if (cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			do
			{
				byte seed = (byte)(keySeed | 0x2c);
				byte offset = (byte)(lookupTable[9] - 1);
				cursor.getString(cursor.getColumnIndex(decodeBytes(seed, offset, (byte)-offset).intern()));
				String contentValue = cursor.getString(cursor.getColumnIndex("content_value"));
				String senderId = cursor.getString(cursor.getColumnIndex("sender_id"));
				cursor.getString(cursor.getColumnIndex("receiver_id"));
				String contentType = cursor.getString(cursor.getColumnIndex("content_type_id"));
				if (!contentType.equals(ChatConstants.textMessageKey))
				{
					if (contentType.equals(ChatConstants.imageMessageKey))
					{
						if (senderId.equals(session.getTableKeyI()))
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_IMAGE/SENT/").toString(), contentValue);
						}
						else
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_IMAGE/").toString(), contentValue);
						}
					}
					else if (contentType.equals(ChatConstants.videoMessageKey))
					{
						if (senderId.equals(session.getTableKeyI()))
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_VIDEO/SENT/").toString(), contentValue);
						}
						else
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_VIDEO/").toString(), contentValue);
						}
					}
					else if (contentType.equals(ChatConstants.voiceMessageKey))
					{
						if (senderId.equals(session.getTableKeyI()))
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_VOICE/SENT/").toString(), contentValue);
						}
						else
						{
							deleteMediaFile((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().toString()))).append("/.QBCHAT/QBCHAT_VOICE/").toString(), contentValue);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		// Closed after the loop even when it had no rows, so an empty cursor is released too.
		if (cursor != null)
		{
			cursor.close();
		}
		// Once the files are gone, removes the badge counter if one exists, then the friend row,
		// the messages and the chat background.
		Cursor badgeCursor = database.getBadgeCounterById(String.valueOf(userId));
		if (badgeCursor.getCount() != 0)
		{
			database.deleteBadgeCounter(String.valueOf(userId));
		}
		badgeCursor.close();
		database.deleteFriend(userId);
		database.deleteMessages(ChatConstants.userKey(String.valueOf(userId)), false);
		database.deleteChatBackground(String.valueOf(userId));
	}

	public void deleteFile(String path)
	{
		(new File(path)).delete();
	}

	private void deleteMediaFile(String folder, String name)
	{
		// A message with no stored name has no file to delete.
		if (name == null)
		{
			return;
		}
		try
		{
			// Both paths are made canonical, so a name such as ../x that resolves outside the
			// folder is left alone; an IOException while resolving is ignored and nothing is
			// deleted.
			File base = (new File(folder)).getCanonicalFile();
			File file = (new File(base, name)).getCanonicalFile();
			// Adding the separator stops a sibling folder such as SENTX from passing a prefix
			// check against SENT.
			if (file.getPath().startsWith(base.getPath() + File.separator))
			{
				file.delete();
			}
		}
		catch (IOException exception) { }
	}

	public void loadContacts()
	{
		// The friends query takes an argument built by this class's decodeBytes; contacts is
		// cleared before filling, so zero rows leave the list empty.
		Cursor cursor = database.getFriendsOrderedByLastMessage(decodeBytes((byte)(keySeed & 7), (byte)-lookupTable[8], (byte)lookupTable[9]).intern());
		contactCount = cursor.getCount();
		contacts.clear();
		if (contactCount != 0)
		{
			// buildContactList may hand back a different list, so the field is reassigned;
			// refreshAdapter then passes it to the adapter with setItems.
			contacts = buildContactList(cursor, contacts, database, App.getInstance().getReadMessages());
		}
		cursor.close();
	}

	@Override
	public void onActivityCreated(Bundle bundle)
	{
		super.onActivityCreated(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// database and contacts must exist before loadContacts runs below.
		database = ChatDatabase.getInstance(getActivity());
		contacts = new ArrayList<>();
		searchResults = new ArrayList<>();
		session = new UserPrefs(getActivity());
		try
		{
			loadContacts();
			// If loading throws, contactMap stays null, and updateEmptyState's catch absorbs the
			// resulting failure.
			contactMap = App.getInstance().getReadMessages();
		}
		catch (Exception exception) { }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		// The view is inflated once and kept; on later calls it is detached from its old parent so
		// it can be returned again.
		if (rootView == null)
		{
			rootView = inflater.inflate(com.welvebex.welvebex.R.layout.friends_contact_list, container, false);
			listView = (ChatTabListView)rootView.findViewById(com.welvebex.welvebex.R.id.listview);
			searchEdit = (EditText)rootView.findViewById(com.welvebex.welvebex.R.id.search_edit_id);
			progressBar = (ProgressBar)rootView.findViewById(com.welvebex.welvebex.R.id.progressBar_imagestatus);
			progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(com.welvebex.welvebex.R.color.app_text_color), PorterDuff.Mode.SRC_IN);
			emptyView = (LinearLayout)rootView.findViewById(com.welvebex.welvebex.R.id.list_empty_backg);
			ImageView imageview = (ImageView)rootView.findViewById(com.welvebex.welvebex.R.id.imageView_center);
			TextView textview = (TextView)rootView.findViewById(com.welvebex.welvebex.R.id.textView_center);
			imageview.setBackgroundResource(com.welvebex.welvebex.R.drawable.friends_empty_img);
			textview.setText(getActivity().getResources().getString(com.welvebex.welvebex.R.string.friend_empty_bg_text));
			// The first adapter is backed by the contacts list itself.
			adapter = new ChatListAdapter(getActivity(), com.welvebex.welvebex.R.layout.friends_contact_item, contacts, false, false);
			adapter.setHideSections(false);
			listView.setInSearchMode(false);
			listView.setAdapter(adapter);
			searchButton = (ImageButton)rootView.findViewById(com.welvebex.welvebex.R.id.button_search);
			loadingView = (Gif_View)rootView.findViewById(com.welvebex.welvebex.R.id.progressBar);
			updateEmptyState();
		}
		else
		{
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
		// Listeners and title are set on every call, including when the kept view is reused.
		currentFragment = this;
		// The Forword argument switches the title to forward mode; onStop clears it.
		if (getArguments() != null && getArguments().getBoolean("Forword"))
		{
			showTitle(getResources().getString(com.welvebex.welvebex.R.string.forward_to));
		}
		else
		{
			showTitle(getResources().getString(com.welvebex.welvebex.R.string.Friends_tab));
		}
		setupMenu(listView);
		listView.setOnMenuItemClickListener(new FriendsSwipeDeleteListener(this));
		listView.setOnSwipeListener(new SwipeListListener(this));
		listView.setCloseInterpolator(new BounceInterpolator());
		listView.setOnItemLongClickListener(new FriendsContactLongClickListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		// This limit-reached dialog is handed to SearchListTask, and SearchResultHandler may
		// replace the field with an error dialog.
		dialog = DialogUtils.createSingleButtonDialog(getActivity(), com.welvebex.welvebex.R.string.limit_reached, com.welvebex.welvebex.R.string.limit_reached_message, com.welvebex.welvebex.R.string.dlg_ok, new EmptyDialogListener(this));
		searchEdit.setOnEditorActionListener(new EditorActionListener(this));
		searchButton.setOnClickListener(new FriendsSearchClickListener(this));
		searchEdit.addTextChangedListener(new FriendsSearchTextWatcher(this));
		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Receives an online map from a caller and runs the full load task with it.
	 */
	@Override
	public void onResult(HashMap<String, Boolean> onlineMap)
	{
		(new ContactLoadTask()).execute(new HashMap[] {
			onlineMap
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with unregisterReceiver in onStop, so broadcasts are handled only between start
		// and stop.
		getActivity().registerReceiver(contactReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		// Reloads from the database first; the task then applies MainActivity's current online map
		// and appends missing group members.
		refreshAdapter();
		(new ContactLoadTask()).execute(new HashMap[] {
			MainActivity.getInstance().onlineUsers
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();
		getActivity().unregisterReceiver(contactReceiver);
		// Clearing the flag makes a later onCreateView or refresh show the normal Friends title.
		if (getArguments() != null && getArguments().getBoolean("Forword"))
		{
			getArguments().putBoolean("Forword", false);
		}
	}

	public void openChat(int userId, String forwardMessage)
	{
		Bundle bundle = new Bundle();
		bundle.putString("back", getResources().getString(com.welvebex.welvebex.R.string.Friends_tab));
		bundle.putInt("user_id", userId);
		// An empty forwardMessage adds no forward extra; a null one throws here.
		if (!forwardMessage.equals(""))
		{
			bundle.putString("forwordmessage", forwardMessage);
		}
		App.getInstance().openOneToOneChat(getActivity(), bundle);
	}

	@Override
	public void refresh()
	{
		// Sets the title from the Forword flag, then clears MainActivity's listener.
		if (getArguments() != null && getArguments().getBoolean("Forword"))
		{
			showTitle(getResources().getString(com.welvebex.welvebex.R.string.forward_to));
		}
		else
		{
			showTitle(getResources().getString(com.welvebex.welvebex.R.string.Friends_tab));
		}
		((MainActivity)getActivity()).clearListener();
	}

	public void refreshAdapter()
	{
		// Called from onStart and from ContactUpdateReceiver, both on the main thread, and reloads
		// the database each call.
		loadContacts();
		adapter.setItems(contacts, false);
		adapter.notifyDataSetChanged();
	}

	public void refreshOnlineStatus()
	{
		(new OnlineStatusTask()).execute(new HashMap[] {
			MainActivity.getInstance().onlineUsers
		});
	}

	public void showSearchResults(boolean found, Cursor cursor)
	{
		// When found, searchResults is rebuilt from the cursor and the cursor is closed here;
		// otherwise one no-match row is shown and the cursor is left to the caller.
		if (found)
		{
			isSearching = true;
			searchResults.clear();
			searchResults = buildContactList(cursor, searchResults, database, null);
			// A new adapter is made so contacts stays intact for when the search ends.
			adapter = new ChatListAdapter(getActivity(), com.welvebex.welvebex.R.layout.friends_contact_item, searchResults, false, false);
			adapter.setHideSections(true);
			listView.setInSearchMode(true);
			listView.setAdapter(adapter);
			// 0 is View.VISIBLE.
			listView.setVisibility(0);
			cursor.close();
		}
		else
		{
			isSearching = true;
			searchResults.clear();
			// The placeholder uses the no-match string for both name arguments; its third argument
			// comes from decodeBytes.
			searchResults.add(new ChatGroup(currentFragment.getResources().getString(com.welvebex.welvebex.R.string.no_match), currentFragment.getResources().getString(com.welvebex.welvebex.R.string.no_match), decodeBytes((byte)lookupTable[9], (byte)-lookupTable[8], (byte)lookupTable[9]).intern(), false, 0, "", null, "", "", "", "", 0.0D, 0.0D, true));
			adapter = new ChatListAdapter(getActivity(), com.welvebex.welvebex.R.layout.friends_contact_item, searchResults, true, false);
			adapter.setHideSections(true);
			listView.setInSearchMode(true);
			listView.setAdapter(adapter);
			listView.setVisibility(0);
		}
	}

	public void showTitle(String title)
	{
		// The header is built for its effect on the support action bar; the instance is not kept.
		new ActionBarHeader(getActivity(), ((SherlockFragmentActivity)getActivity()).getSupportActionBar(), title, null, null, 0, new FriendsContactHeaderCallback(this));
	}

	public void startFilter(String text)
	{
		// Turns the search button into a clear button, with tag clear and a cancel icon, before
		// filtering starts.
		isSearching = true;
		searchButton.setTag("clear");
		Drawable drawable = getResources().getDrawable(com.welvebex.welvebex.R.drawable.ic_action_cancel);
		searchButton.setImageDrawable(drawable);
		// A new task is made each time, since an AsyncTask can execute only once;
		// SearchResultHandler receives its result.
		filterTask = new SearchListTask(dialog, listView, emptyView, getActivity(), progressBar, new SearchResultHandler(this));
		filterTask.execute(new String[] {
			text
		});
	}

	public void updateEmptyState()
	{
		try
		{
			// A non-empty map shows the list and hides the empty view (8 is GONE); otherwise the
			// list becomes INVISIBLE (4) and the empty view VISIBLE. A null map throws, is caught,
			// and leaves visibility unchanged.
			if (!contactMap.isEmpty())
			{
				listView.setVisibility(0);
				listView.setFastScrollEnabled(true);
				emptyView.setVisibility(8);
				return;
			}
			listView.setFastScrollEnabled(true);
			listView.setVisibility(4);
			emptyView.setVisibility(0);
			return;
		}
		catch (Exception exception)
		{
			return;
		}
	}

	void showSharePrompt()
	{
		// Not cancelable, so the user must choose share or no-thanks.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(com.welvebex.welvebex.R.string.app_share_search)).setCancelable(false).setPositiveButton(getResources().getString(com.welvebex.welvebex.R.string.dlg_yes), new FriendsContactShareConfirmListener(this)).setNegativeButton(getResources().getString(com.welvebex.welvebex.R.string.app_no_thx), new DismissClickListener(this));
		builder.create().show();
	}

	void shareApp()
	{
		// Opens the system chooser for a plain-text share carrying the app's share subject and
		// text.
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(com.welvebex.welvebex.R.string.app_share_title));
		intent.putExtra("android.intent.extra.TEXT", getResources().getString(com.welvebex.welvebex.R.string.app_share_text));
		startActivity(Intent.createChooser(intent, getResources().getString(com.welvebex.welvebex.R.string.key_share)));
	}

	void setPendingClickListener(int userId, String first, String second)
	{
		// Builds the positive listener for userId with both strings and stores it in the static
		// field.
		pendingPositiveListener = new ActionClickListener(this, first, second, userId);
	}

	// Decodes an obfuscated string constant from the lookup table.
	private static String decodeBytes(int start, byte offset, short size)
	{
		// Produces size*9 + 1 bytes. The first is start + 48, and each next one subtracts
		// table[index] and 2 from the previous; index is raised before each read, so reads begin
		// at offset + 5. For size 1, ten bytes result and nine entries are read.
		byte table[] = lookupTable;
		int index = offset + 4;
		int value = start + 48;
		int length = size * 9 + 1;
		int position = -1;
		byte result[] = new byte[length];
		int last = length - 1;
		if (table == null)
		{
			value = index + -last - 2;
		}
		while (true)
		{
			position++;
			result[position] = (byte)value;
			index++;
			if (position == last)
			{
				return new String(result, 0);
			}
			value = value + -table[index] - 2;
		}
	}

	/**
	 * Full refresh: doInBackground shows progress on the UI thread, applies the online map and
	 * appends missing group members, then onPostExecute hides the progress.
	 */
	class ContactLoadTask extends AsyncTask
	{
		final FriendsContactFragment fragment = FriendsContactFragment.this;
		private static final byte lookupTable[] = {
			9, -19, -13, 7
		};
		private static int keySeed = 8;

		/**
		 * Runs off the UI thread. It updates the online flag of each known contact, then has the UI
		 * thread append group members not yet in contactMap. It does nothing if the adapter is null.
		 */
		protected Void loadContacts(HashMap<String, Boolean>... maps)
		{
			try
			{
				// This method runs on a background thread, so the progress view is changed through
				// runOnUiThread.
				getActivity().runOnUiThread(new ShowProgressTask(this));
				HashMap<String, Boolean> onlineMap = maps[0];
				// The group-member ids come from App under a key built by this class's
				// decodeBytes.
				List<String> members = App.getInstance().getGroupMembers(decodeBytes(0, 0, (byte)0).intern());
				if (adapter != null)
				{
					for (Map.Entry<String, Boolean> entry : onlineMap.entrySet())
					{
						// Flags are set on the same ListItem objects the adapter shows; unknown
						// ids and null values are skipped.
						ListItem item = contactMap.get(entry.getKey());
						if (item != null && entry.getValue() != null)
						{
							item.setOnline(entry.getValue().booleanValue());
						}
					}
					for (String memberId : members)
					{
						if (!contactMap.containsKey(memberId))
						{
							// A non-numeric id makes parseInt throw; the catch below then ends the
							// loop and skips the remaining members.
							Cursor cursor = database.getFriend(Integer.parseInt(memberId.trim()));
							// contacts backs the adapter, so the append runs on the UI thread and
							// tells the adapter. contactMap is reloaded after each append and
							// checked again there, so a member is appended once.
							getActivity().runOnUiThread(() -> {
								if (cursor.getCount() != 0 && !contactMap.containsKey(memberId))
								{
									// contactCount grows with each append, so it can exceed the
									// last query's count.
									contactCount++;
									contacts = buildContactList(cursor, contacts, database, App.getInstance().getReadMessages());
									contactMap = App.getInstance().getReadMessages();
									adapter.notifyDataSetChanged();
								}
								cursor.close();
							});
						}
					}
					return null;
				}
			}
			catch (Exception exception) { }
			return null;
		}

		// Decodes an obfuscated string constant from the lookup table.
		private static String decodeBytes(int start, int offset, byte size)
		{
			// Builds size*4 + 1 bytes starting at start*4 + 51, adding each table entry from index
			// offset*3 + 4 upward. For size 1, five bytes result from four entries at indexes
			// offset*3 + 4 to offset*3 + 7.
			int index = offset * 3 + 4;
			int length = size * 4 + 1;
			int value = start * 4 + 51;
			byte table[] = lookupTable;
			int position = 0;
			byte result[] = new byte[length];
			int last = length - 1;
			if (table == null)
			{
				int previous = index;
				index++;
				value = previous + last;
			}
			while (true)
			{
				result[position] = (byte)value;
				if (position == last)
				{
					return new String(result, 0);
				}
				position++;
				byte step = table[index];
				index++;
				value += step;
			}
		}

		protected void onLoadComplete(Void result)
		{
			try
			{
				// onPostExecute already runs on the UI thread, so the hide task runs at once. A
				// detached fragment gives a null activity, and the exception is swallowed.
				getActivity().runOnUiThread(new HideProgressTask(this));
				return;
			}
			catch (Exception exception)
			{
				return;
			}
		}

		@Override
		protected Object doInBackground(Object params[])
		{
			// The raw params array is cast; each caller passes a one-element HashMap array.
			return loadContacts((HashMap[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onLoadComplete((Void)result);
		}

		ContactLoadTask()
		{
		}
	}


	/**
	 * Background task that only sets online flags on existing items, then posts RefreshTask on the
	 * UI thread to redraw; a null adapter skips the flags but the redraw still runs.
	 */
	class OnlineStatusTask extends AsyncTask
	{
		final FriendsContactFragment fragment = FriendsContactFragment.this;

		protected Void applyOnlineStatus(HashMap<String, Boolean>... maps)
		{
			try
			{
				HashMap<String, Boolean> onlineMap = maps[0];
				if (adapter != null)
				{
					for (Map.Entry<String, Boolean> entry : onlineMap.entrySet())
					{
						ListItem item = contactMap.get(entry.getKey());
						if (item != null && entry.getValue() != null)
						{
							item.setOnline(entry.getValue().booleanValue());
						}
					}
					return null;
				}
			}
			catch (Exception exception) { }
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onStatusApplied((Void)result);
		}

		@Override
		protected Object doInBackground(Object params[])
		{
			return applyOnlineStatus((HashMap[])params);
		}

		protected void onStatusApplied(Void result)
		{
			try
			{
				// A detached fragment gives a null activity; the exception is swallowed and no
				// redraw happens.
				getActivity().runOnUiThread(new RefreshTask(this));
				return;
			}
			catch (Exception exception)
			{
				return;
			}
		}

		OnlineStatusTask()
		{
		}
	}

}

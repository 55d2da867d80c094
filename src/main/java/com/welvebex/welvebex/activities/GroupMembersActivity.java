/*
 * Shows the members of one group chat. launch packs a dialog id, a list of member tickets, a room
 * name and a comma-separated id string into an Intent, and onCreate reads them back. onCreate then
 * builds the views, the ad banner and a custom action bar, loads the group picture, and passes the
 * tickets to loadMembers, which fills the list. The static currentActivity and isVisible fields
 * let other classes reach this screen. onStart registers a broadcast receiver that onStop
 * unregisters, and showLoading posts loading or shown tasks to the UI thread.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import app.chat.AdLoadListener;
import app.chat.FriendsGroupAdapter;
import app.chat.GroupMemberClickListener;
import app.chat.GroupMembersCloseListener;
import app.chat.GroupMembersLoadTask;
import app.chat.GroupMembersShowTask;
import app.chat.ChatDatabase;
import app.chat.ImageOptions;
import app.chat.UrlHelper;
import com.actionbarsherlock.view.MenuItem;
import app.chat.NetworkChecker;
import app.chat.NetworkStateReceiver;
import app.chat.Notice;
import app.chat.Ticket;
import app.chat.UserPrefs;

public class GroupMembersActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	ArrayList<Ticket> groupUsers;
	ListView friendsList;
	RelativeLayout listContainer;
	@SuppressWarnings("unused")
	List<Integer> selectedIds;
	UserPrefs session;
	String roomName;
	String groupUserIds;
	ImageView groupImage;
	ImageButton showMembersButton;
	EditText groupNameEdit;
	TextView groupNameView;
	String groupDialogId;
	TextView membersLabel;
	Gif_View progressView;
	String currentUserId;
	String userName;
	String userAvatar;
	String userImageUrl;
	FriendsGroupAdapter memberAdapter;
	ArrayList<Notice> memberItems;
	ArrayList<String> memberNames;
	List<String> memberIds;
	public ChatDatabase dbHelper;
	NetworkChecker checker;
	private static final byte[] encodedBytes = { 120, -102, 19, 37, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6,
			2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -22, -9, 5, -4, 7, -7, 44, -22, -9, 11, -2,
			8, 26, 2, -14, -32, 0, -15, 13, -4, 3, 2, 51, -40, 4, -13, 13, -2, 14, -4, 4, 65, -65, -2, 14, -4, 4, 0,
			-12, 14, 7, 41 };
	private static int seedValue = 244;

	/**
	 * The extra keys must match the ones onCreate reads, character for character, including
	 * "roorm_name" as spelled. userids must not be null, because onCreate splits it straight away.
	 */
	public static void launch(Context context, String dialogsId, ArrayList<Ticket> groupusers, String roomname,
			String userids) {

		Intent intent = new Intent(context, GroupMembersActivity.class);
		intent.putExtra("extra_dialogs_id", dialogsId);
		intent.putExtra("extra_group_users", groupusers);
		intent.putExtra("roorm_name", roomname);
		intent.putExtra("extra_group_users_id", userids);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set, so this
		// comes first.
		requestWindowFeature(5L);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_new_group);
		currentActivity = this;

		groupImage = (ImageView) findViewById(R.id.imageView_groupimage);
		showMembersButton = (ImageButton) findViewById(R.id.button_showmembers);
		groupNameEdit = (EditText) findViewById(R.id.editText_groupname);
		groupNameEdit.setVisibility(View.GONE);
		groupNameView = (TextView) findViewById(R.id.textview_groupname);
		groupNameView.setVisibility(View.VISIBLE);
		membersLabel = (TextView) findViewById(R.id.textView_members);
		friendsList = (ListView) findViewById(R.id.listView_friends);
		listContainer = (RelativeLayout) findViewById(R.id.group_listview_container);
		progressView = (Gif_View) findViewById(R.id.progressBar_center);
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdLoadListener(GroupMembersActivity.this));
		adView.loadAd(new AdRequest.Builder().build());

		session = new UserPrefs(this);

		showMembersButton.setOnClickListener(this);
		showMembersButton.setVisibility(View.GONE);

		groupImage.setOnClickListener(this);
		dbHelper = ChatDatabase.getInstance(this);

		memberItems = new ArrayList<Notice>();

		membersLabel.setText(getResources().getString(R.string.key_members));
		friendsList.setVisibility(View.VISIBLE);
		// The list of member tickets drives loadMembers. A null extra would throw at the isEmpty
		// check near the end of onCreate.
		groupUsers = (ArrayList<Ticket>) getIntent().getSerializableExtra("extra_group_users");
		groupUserIds = getIntent().getStringExtra("extra_group_users_id");
		

		// The pattern splits on commas and drops the spaces around them, so "12, 34 ,56" gives
		// ["12","34","56"]. Wrapping the fixed-size Arrays.asList view in a LinkedList makes the
		// list resizable.
		memberIds = new LinkedList<String>(Arrays.asList(groupUserIds.split("\\s*,\\s*")));
		roomName = getIntent().getStringExtra("roorm_name");
		groupDialogId = getIntent().getStringExtra("extra_dialogs_id");
		groupNameView.setText(roomName);
		selectedIds = new LinkedList<Integer>();

		this.setupActionBar(getSupportActionBar());

		// The image URL is the string rebuilt by decodeString followed by the dialog id. The same
		// table byte is passed as the seed, the length offset and the index offset.
		ImageLoader.getInstance().displayImage(
				new StringBuilder(decodeString((byte) encodedBytes[47], (byte) encodedBytes[47], (byte) encodedBytes[47]).intern()).append(groupDialogId).toString(),
				groupImage, ImageOptions.groupOptions);

		friendsList.setOnItemClickListener(new GroupMemberClickListener(GroupMembersActivity.this));

		checker = new NetworkChecker(GroupMembersActivity.this);
		// hasMessages holds the connectivity result. The spinner is shown only when the device is
		// connected; otherwise it keeps the visibility set by the layout.
		hasMessages = checker.isConnected();
		if (hasMessages)
			progressView.setVisibility(View.VISIBLE);

		// With an empty member list no adapter is ever set, so the list view stays empty.
		if (!groupUsers.isEmpty())
			loadMembers(groupUsers);
	}

	/**
	 * Builds one row per member. Members found by getFriend are flagged true; all others are
	 * flagged false, except the session's own id, which is left out. The fields currentUserId and
	 * the rest end up holding the last member. Any exception, such as a non-numeric member id (the
	 * ticket title), abandons the whole list: no adapter is set and the spinner keeps its state.
	 */
	public void loadMembers(final ArrayList<Ticket> memberList) {

		try {

			memberItems = new ArrayList<Notice>();
			memberNames = new ArrayList<String>();
			for (Ticket user : memberList) {

				// Each ticket maps its title to the user id, its category to the display name and
				// its description to the avatar.
				currentUserId = user.getTitle();
				userName = user.getCategory();
				userAvatar = user.getDescription();
				userImageUrl = UrlHelper.buildFullUrl(currentUserId);

				if (dbHelper
						.getFriend(Integer.parseInt(currentUserId)).getCount() != 0) {
					memberItems
							.add(new Notice(
									userName, userAvatar, false, Integer
											.parseInt(currentUserId), true,
									userImageUrl));

				} else if (!currentUserId.equals(session.getTableKeyI())) {
					memberItems
							.add(new Notice(
									userName, userAvatar, false, Integer
											.parseInt(currentUserId), false,
									userImageUrl));

				}
			}

			memberAdapter = new FriendsGroupAdapter(GroupMembersActivity.this,
					memberItems);
			friendsList.setAdapter(memberAdapter);

			progressView.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// Only the default case exists, so clicks on the group picture and on the hidden members
		// button do nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home: {
			GroupMembersActivity.super.onBackPressed();
			return true;
		}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {

		super.onResume();
		adView.resume();
		// isVisible turns true on resume and false only in onStop, so isActive still reports true
		// while the screen is paused but not stopped.
		GroupMembersActivity.isVisible = true;
		App.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		// This must pair with the registerReceiver call in onStart. Android throws
		// IllegalArgumentException when a receiver that is not registered is unregistered.
		unregisterReceiver(displayReceiver);
		super.onStop();
		GroupMembersActivity.isVisible = false;
	}

	private AdView adView;

	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	private static Activity currentActivity;
	static boolean isVisible = false;

	public static Boolean isActive() {
		return GroupMembersActivity.isVisible;
	}

	public static Activity getCurrentActivity() {
		return GroupMembersActivity.currentActivity;
	}

	boolean hasPending = false;
	/**
	 * The receiver is built when the field is initialised and holds this activity, so the same
	 * instance is registered and later unregistered.
	 */
	private final BroadcastReceiver displayReceiver = new NetworkStateReceiver(
			GroupMembersActivity.this);

	@Override
	protected void onStart() {
		registerReceiver(displayReceiver, new IntentFilter(
				"com.welvebex.welvebex.DISPLAY_MESSAGE"));
		// Connectivity is checked again on every start, using the application context rather than
		// the activity.
		checker = new NetworkChecker(App.getAppContext());
		hasMessages = checker.isConnected();
		super.onStart();
	}

	Boolean hasMessages = false;

	/**
	 * A true argument posts GroupMembersLoadTask and a false one posts GroupMembersShowTask.
	 * runOnUiThread lets callers on background threads use this.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			runOnUiThread(new GroupMembersLoadTask(GroupMembersActivity.this));

		} else {
			runOnUiThread(new GroupMembersShowTask(GroupMembersActivity.this));
		}
	}

	Timer timer = new Timer();
	Handler handler = new Handler();
	int counter = 0;

	@Override
	public void onDestroy() {
		// The timer is cancelled and the ad view destroyed before the framework tears the activity
		// down.
		timer.cancel();
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Replaces the standard home and title with an inflated custom view. Its back button shows the
	 * Groups tab label and closes the screen through GroupMembersCloseListener; the title shows
	 * the members string.
	 */
	public void setupActionBar(ActionBar actionBar) {

		actionBar.setDisplayOptions(16);
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mCustomView = mInflater.inflate(
				R.layout.corner_center_actionbar_view, null);
		Button mBackButton = (Button) mCustomView
				.findViewById(R.id.button_back);
		TextView mTitleTextView = (TextView) mCustomView
				.findViewById(R.id.textView_name);
		mTitleTextView.setText(getResources().getString(R.string.members));

		mBackButton.setText(getResources().getString(R.string.Groups_tab));
		mBackButton.setVisibility(View.VISIBLE);
		View.OnClickListener click = new GroupMembersCloseListener(
				GroupMembersActivity.this);
		mBackButton.setOnClickListener(click);
		actionBar.setCustomView(mCustomView);
	}

	// Rebuilds a string from the running deltas stored in encodedBytes
	private static String decodeString(byte seed, short lengthOffset, int indexOffset) {
		// The result has 70 - 2*lengthOffset characters, so lengthOffset must stay at or below 34
		// to give at least one character. Reading starts at table index 2*indexOffset + 4, and the
		// first character is seed*3 + 104.
		int length = 70 - lengthOffset * 2;
		int position = -1;
		int dataIndex = indexOffset * 2 + 4;
		int current = seed * 3 + 104;
		byte[] data = encodedBytes;
		byte[] decoded = new byte[length];
		int last = length - 1;
		if (data == null) {
			dataIndex++;
			current = current + -last + 2;
		}
		while (true) {
			position++;
			// Each loop stores the running value, then subtracts the next table byte and adds 2.
			// For example, a value of 104 with a delta of 5 gives 101.
			decoded[position] = (byte) current;
			if (position == last) {
				// The high-byte String constructor turns each byte into a char from 0 to 255, so
				// negative bytes become characters 128 to 255.
				return new String(decoded, 0);
			}
			byte delta = data[dataIndex];
			dataIndex++;
			current = current + -delta + 2;
		}
	}
}

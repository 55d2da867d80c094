/*
 * Lets the user choose friends to add to an existing group chat. onCreate takes the dialog id, the
 * current member ids and the group name from the extras that start() writes. It loads the group
 * thumbnail, then builds one Notice per friend row from ChatDatabase, flagging those already in
 * the group. invitedIds starts empty, and sendInvites appends its ids to the original member
 * string. sendInvites then sends the combined list with the group name and dialog id through
 * MainActivity's service and finishes. A broadcast receiver is registered between onStart and
 * onStop, and each onStart also refreshes canInvite from NetworkChecker.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import app.chat.AdLoadListener;
import app.chat.ChatDatabase;
import app.chat.DialogUtils;
import app.chat.FriendsGroupAdapter;
import app.chat.ImageOptions;
import app.chat.UrlHelper;
import app.chat.InviteCloseClickListener;
import app.chat.InviteDialogNoOpListener;
import app.chat.InviteHideLoadingTask;
import app.chat.InviteMemberItemClickListener;
import app.chat.InviteShowLoadingTask;
import app.chat.InviteSubmitClickListener;
import app.chat.MessageUrlBuilder;
import app.chat.NetworkChecker;
import app.chat.InviteGroupMembersNetworkStateReceiver;
import app.chat.Notice;
import app.chat.UserPrefs;


import org.json.JSONException;
import org.json.JSONObject;

public class InviteGroupMembersActivity extends SherlockFragmentActivity implements View.OnClickListener{
	
	// Member private variables
	String groupUsers;
	String currentUserId;
	String currentUserName;
	String currentStatus;
	String groupName;
	String dialogId;	
	TextView groupNameView;
	public TextView membersCountView;
	EditText groupNameEdit;
	
	ListView friendsList;
	RelativeLayout listContainer;
	ImageButton showMembersButton;
	ImageView groupImageView;
	NetworkChecker settingsReader;
	// Database
	ChatDatabase dbHelper;
	public ArrayList<Notice> members;
	public FriendsGroupAdapter memberAdapter;
	/**
	 * Ids parsed from the "extra_group_users" extra; containsUser compares against them.
	 */
	List<String> existingMemberIds;
	
	/**
	 * Set from NetworkChecker.isAllowed on every onStart, so it reflects the setting at the latest
	 * start.
	 */
	Boolean canInvite = false;
	
	
	private AdView adView;

	Timer refreshTimer = new Timer();
	Handler handler = new Handler();
	/**
	 * Ids added on top of the existing members; sendInvites appends them in list order.
	 */
	public List<String> invitedIds;
	
	public boolean inviteSent = false;
	public int pendingRequests = 0;
	UserPrefs userSession;
	
	/**
	 * Initialise the activity.
	 * @param bundle activity's bundle
	 */
	public void onCreate(final Bundle bundle) {
		
		// Feature 5 is the indeterminate-progress window feature. It is requested before
		// super.onCreate, as ActionBarSherlock requires.
		requestWindowFeature(5L);
		super.onCreate(bundle);
		setContentView(R.layout.fragment_new_group);
		// Get UI components
		groupImageView = (ImageView) findViewById(R.id.imageView_groupimage);
		showMembersButton = (ImageButton) findViewById(R.id.button_showmembers);
		groupNameEdit = (EditText) findViewById(R.id.editText_groupname);
		// The name is shown read-only here: the edit field is hidden and the text view displays
		// the group name.
		groupNameEdit.setVisibility(View.GONE);
		groupNameView = (TextView) findViewById(R.id.textview_groupname);
		groupNameView.setVisibility(View.VISIBLE);
		membersCountView = (TextView) findViewById(R.id.textView_members);
		friendsList = (ListView) findViewById(R.id.listView_friends);
		listContainer = (RelativeLayout) findViewById(R.id.group_listview_container);
		
		adView = (AdView) findViewById (R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);		
		
		
		userSession = new UserPrefs(this);

		
		// Assign listeners
		showMembersButton.setOnClickListener(this);
		groupImageView.setOnClickListener(this);
		
		// Get database
		dbHelper = ChatDatabase.getInstance(this);
		// Get members
		members = new ArrayList<Notice>();
		// Set members label
		membersCountView.setText(getResources().getString(R.string.key_members));
		
		// Must be non-null, since split is called on it at once; the keys, including "roorm_name",
		// match the spelling used in start().
		groupUsers = getIntent().getStringExtra("extra_group_users");
		// Copied into a LinkedList so the list can be changed later, which Arrays.asList alone
		// does not allow.
		existingMemberIds = new LinkedList<String>(Arrays.asList(groupUsers.split("\\s*,\\s*")));
		groupName = getIntent().getStringExtra("roorm_name");
		dialogId = getIntent().getStringExtra("extra_dialogs_id");
		
		
		
		// Set and save group name
		groupNameView.setText(groupName);

		// List of selected members id. Start empty
		invitedIds = new LinkedList<String>();
		
		// Setup actionbar
		setupActionBar(getSupportActionBar());
		
		// Load group thumb
		
		JSONObject json = new JSONObject();
		try {
			json.put(decodeString(lookupBytes[28], lookupBytes[49], lookupBytes[28]).intern(), 
					decodeString(lookupBytes[49], lookupBytes[20], lookupBytes[5]).intern());
			json.put("imageguid", dialogId);
		} catch (JSONException e) {
		}	
		// The thumbnail URL is a fixed prefix from decodeString followed by dialogId, loaded with
		// the group image options.
		String url = decodeString(69, lookupBytes[11], lookupBytes[11]).intern() + dialogId;
		ImageLoader.getInstance().displayImage(url, groupImageView, ImageOptions.groupOptions);

		friendsList.setOnItemClickListener(new InviteMemberItemClickListener(this));
		
		// Any exception here, including a non-numeric user_id, is logged and the list shows the
		// rows read before it.
		try {
			// The filter text comes from decodeString and is passed to the query that orders
			// friends by their last message.
			String filter = decodeString(lookupBytes[11], (byte) (lookupBytes[11] | 0x37), lookupBytes[5]).intern();
			Cursor messagesTableCursor = dbHelper.getFriendsOrderedByLastMessage(filter);
			members = new ArrayList<Notice>();
			// With an empty cursor no rows are read and the adapter below gets an empty list;
			// otherwise moveToFirst positions the cursor before the do-while.
			if (messagesTableCursor.getCount() != 0) {
				messagesTableCursor.moveToFirst();
				do {
					currentUserId = messagesTableCursor.getString(messagesTableCursor.
							getColumnIndex("user_id"));	
					
					currentUserName =  messagesTableCursor.getString(messagesTableCursor.
							getColumnIndex("user_name"));

					currentStatus =  messagesTableCursor.getString(messagesTableCursor.
							getColumnIndex("status_msg"));

					String image = UrlHelper.buildFullUrl(currentUserId);
					// The fifth Notice argument is true when this friend's id already appears in
					// the group's id list, and false otherwise.
					if(containsUser(existingMemberIds, currentUserId))
						members.add(new Notice(currentUserName, currentStatus, false, Integer.parseInt(currentUserId), true, image));
					else
						members.add(new Notice(currentUserName, currentStatus, false, Integer.parseInt(currentUserId), false, image));
					
				} while (messagesTableCursor.moveToNext());
			}
			messagesTableCursor.close();
			memberAdapter = new FriendsGroupAdapter(this, members);
			friendsList.setAdapter(memberAdapter);
		} catch (Exception e) {			
			Log.e("InviteGroupMembersActivity", "Failed to load friends list", e);
			memberAdapter = new FriendsGroupAdapter(this, members);
			friendsList.setAdapter(memberAdapter);
		}		
	}
	
	/**
	 * Click events.
	 */
	public void onClick(final View v) {
		// Only the show-members button does anything here; clicks on groupImageView also arrive
		// here but fall to the default case.
		switch (v.getId()) {			
		case R.id.button_showmembers:
			friendsList.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Linear, case-insensitive scan. For example, "12" against ["7","12"] returns true at the
	 * second item. A null userId throws a NullPointerException once the list is non-empty.
	 */
	boolean containsUser(List<String> userIds, String userId){

		for(String str :  userIds){
			if(userId.equalsIgnoreCase(str))
				return true;	
		}
		return false;			
	}
	
	
	@Override	
	protected void onResume() {
		super.onResume();		
		adView.resume();
		App.getInstance().setCurrentActivity(this);
	}
	
	@Override
	protected void onStop() {
		unregisterReceiver(messageReceiver);
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		adView.pause();
	}
	
	@Override
	protected void onStart() {
		registerReceiver(messageReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		// A new NetworkChecker is built on each start, using the application context.
		settingsReader = new  NetworkChecker(App.getAppContext());
		canInvite = settingsReader.isAllowed();
		super.onStart();		
	}	
	
	// Broadcast receiver for events
	private final BroadcastReceiver messageReceiver = new InviteGroupMembersNetworkStateReceiver(this);

	// Run the matching loading task on the UI thread
	public void setLoading(boolean start) {
		if (start) {
			runOnUiThread(new InviteHideLoadingTask(this));
		} else {
			runOnUiThread(new InviteShowLoadingTask(this));
		}
	}
	
	
	//** Activity launcher *//
	
	public static void start(Context context, String dialogID, String userIds, String groupName) {
		// Writes the three extras that onCreate reads; userIds should be comma-separated, because
		// onCreate and sendInvites split on commas.
		Intent intent = new Intent(context, InviteGroupMembersActivity.class);
		intent.putExtra("extra_dialogs_id", dialogID);
		intent.putExtra("extra_group_users", userIds);
		intent.putExtra("roorm_name", groupName);
		context.startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Cancels refreshTimer and releases the ad view before the activity goes away.
		refreshTimer.cancel();
		adView.destroy();
		super.onDestroy();	
	}
	
	/** Set up the activity's actionbar */
	public void setupActionBar(ActionBar actionBar) {
		// 16 is DISPLAY_SHOW_CUSTOM and navigation mode 0 is standard, so only the custom view set
		// at the end is shown.
		actionBar.setDisplayOptions(16);
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.corner_center_actionbar_view, null);
		Button mButton = (Button) mCustomView.findViewById(R.id.button_back);
		TextView mTitle = (TextView) mCustomView.findViewById(R.id.textView_name);
		TextView mActionText = (TextView) mCustomView.findViewById(R.id.textView_action);		
		mActionText.setText(getResources().getString(R.string.invite));
		mActionText.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.VISIBLE);
		mTitle.setText(getResources().getString(R.string.members));
		mButton.setText(getResources().getString(R.string.Groups_tab));
		// The back button and the "invite" action text each get their own listener, both built
		// with this activity.
		mButton.setOnClickListener(new InviteCloseClickListener(this));
		mActionText.setOnClickListener(new InviteSubmitClickListener(this));
		actionBar.setCustomView(mCustomView);
	}

	
	// Send the invited members to the server
	public void sendInvites(){
		// Without a bound service nothing is sent and an error dialog with a single OK button is
		// shown instead.
		if(MainActivity.getInstance().isServiceBound()){

			String currentUserIds = getIntent().getStringExtra("extra_group_users");
			for(String str : invitedIds){
				// For example, an extra of "3,5" with invitedIds ["8"] gives "3,5,8". Duplicates
				// are not removed, so an id already present would appear twice.
				currentUserIds += "," + str;
			}
			
			List<String> temp = new ArrayList<String>(Arrays.asList(currentUserIds.split("\\s*,\\s*")));
			String[] test =  temp.toArray(new String[temp.size()]);
			// From the example, joinedIds is 3","5","8 and uids is 3,5,8; both are passed to the
			// URL builder together with the raw string.
			String joinedIds = TextUtils.join("\",\"", test);
			String uids = TextUtils.join(",", test);

			// Send group data to server	
		    if(MainActivity.getInstance().isServiceBound())
		    	MainActivity.getInstance().sendToService(1,	MessageUrlBuilder.buildStampedUrlWithRelay(
		    			currentUserIds, groupName, dialogId, joinedIds, uids));

			// Finishes only on the bound path; the error path keeps the screen open.
			finish();
		}
		else{
			Dialog dialog = DialogUtils.createSingleButtonDialog(this, R.string.error, R.string.nointernetconnection, R.string.dlg_ok, new InviteDialogNoOpListener(this));
			dialog.show();
			DialogUtils.applyDividerColor(this, dialog);
		}
	}	
	
	
private static final byte[] lookupBytes = {11,  -27,84,  -99,  -4,  13,  -13,  2,  -14,  4,  -4,  0,  15,  -13,  4,  -3,  -2,  10,  -2,  -6,  1,  -59,  -13,  -2,  73,  -27,  11,  -9,  6,  -2,  -14,  3,  -9,  17,  -72,  51,  10,  -4,  -64,  73,  -27,  11,  -9,  -58,  22,  9,  -5,  4,  -7,  7,  -44,  22,  9,  -11,  2,  -8,  -26,  -2,  14,  32,  0,  15,  -13,  4,  -3,  -2,  -51,  40,  -4,  13,  -13,  2,  -14,  4,  -4,  -65,  65,  2,  -14,  4,  -4,  0,  12,  -14,  -7,  -41}; 

private static int decodeKey = 225;


/**
 * Builds count + 1 bytes. Reading starts at lookupBytes[17 - offset], and the first byte is 104 -
 * base. Each next byte is the previous one plus the table entry plus 2.
 */
private static String decodeString(int count, byte base, byte offset) { 

    int index = 17 - offset; 
    int len = count + 1; 
    int value = 104 - base; 
    int position = -1; 
    byte[] lookup = lookupBytes;
    // Decode
    byte[] output = new byte[len]; 
    int last = len - 1;
    if (lookup == null) { 
     value = value + last + 2; 
     index++;
    } 
    while (true) { 
     position++;
     output[position] = (byte) value;
     if (position == last) {
      return new String(output, 0);
     }
     value = value + lookup[index] + 2;
     index++;
    } 
}


}

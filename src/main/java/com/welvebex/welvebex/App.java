/*
 * Holds the process-wide chat state for the app and turns incoming push payloads into stored
 * messages, notifications and UI broadcasts. onCreate fills the static instance, seeds the group
 * member lists and opens the database, preferences, sound settings, image loader and notification
 * helper, and the other methods read these fields. processPushMessage decodes a payload, splits
 * its header on "__" and dispatches on the action. Each branch writes to ChatDatabase, refreshes
 * cached ListItem rows through updateMessageContent and broadcasts through BroadcastSender.
 * activeChatId, chatActive and inBackground are set through setActiveChat and setInBackground and
 * decide whether a message is shown live or counted as unread. Flag values and keys are built at
 * runtime by decodeString from the static byte table.
 */
package com.welvebex.welvebex;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;

import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.ImmediateReplyPopup;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.activities.VoiceCallActivity;
import com.welvebex.welvebex.services.ChatService;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.chat.ActivityTracker;
import app.chat.AppUtils;
import app.chat.BroadcastSender;
import app.chat.CacheUtil;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ContactListFragmentBase;
import app.chat.ContactSync;
import app.chat.DateHeader;
import app.chat.ChatDateUtils;
import app.chat.DebugLog;
import app.chat.DeviceUtils;
import app.chat.EmptyTask;
import app.chat.FeedEntry;
import app.chat.FileCache;
import app.chat.FriendRequestHandler;
import app.chat.FriendRequestNotifier;
import app.chat.GroupChatMessageItem;
import app.chat.GroupLoader;
import app.chat.IdleTask;
import app.chat.CallSendIdleTask;
import app.chat.GroupImageLoadListener;
import app.chat.ImageReceiverRow;
import app.chat.UrlHelper;
import app.chat.ImageUtils;
import app.chat.InitTask;
import app.chat.InviteSender;
import app.chat.InviteTask;
import com.google.gson.Gson;
import app.chat.JsonFieldUpdateTask;
import app.chat.ListItem;
import app.chat.ShowHideCallback;
import app.chat.MatchesTask;
import app.chat.MediaDownloader;
import app.chat.MessageUrlBuilder;
import app.chat.NetworkChecker;
import app.chat.NetworkUtils;
import app.chat.NoOpCallback;
import app.chat.NoOpSenderListener;
import app.chat.NotificationHelper;
import app.chat.PendingRequestTask;
import app.chat.PeriodicTimer;
import app.chat.SendPzRequest;
import app.chat.ShareInviteTask;
import app.chat.ShareTask;
import app.chat.SoundReceiverRow;
import app.chat.SoundSettings;
import app.chat.StickerImageRow;
import app.chat.TextReceiverRow;
import app.chat.UpdateTask;
import app.chat.UnknownSenderMediaFallbackTask;
import app.chat.UserInfoTask;
import app.chat.UserPrefs;
import app.chat.VideoRow;
import app.chat.VoiceMessageItem;

import org.json.JSONArray;

public class App extends Application {
	/**
	 * Step table read by decodeString, which walks a run of consecutive entries to build each
	 * string. Many call sites also read single entries as the key, length or offset arguments.
	 * Editing any entry therefore changes every string whose run or arguments touch it.
	 */
	private static final byte[] encodedStrings = {
		48, -10, -90, -61, 2, -8, 3, 15, -12, 10, 6, -11, 25, -1, 1, 14, 6, 
		0, -9, 3, 9, -13, 1, 19, -5, 3, -3, 13, -5, 3, -7, 9, -13, 1, 19, 
		-5, 3, -9, 6, 0, -4, -2, 6, 10, -10, 16, -11, 24, -18, 3, -5, -11, 
		7, 0, 6, 0, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, 
		-7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 
		63, -32, -2, 12, 26, -35, 4, 34, 14, -11, 9, -9, 1, 0, 5, -9, 6, 0, -4, 
		-1, 8, 7, 7, -1, -7, -10, 4, -5, 6, 8, 6, -11, 1, 5, -2, 58, 12, 1, -71, 
		1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 
		1, 1, 6, -55, -17, 13, 63, -35, -2, 40, -23, -13, 13, 4, -8, 33, -9, -2, 
		8, 7, 7, -1, -7, -9, -3, 6, 10, -10, 16, 0, -6, -9, 3, 0, 20, -18, 0, 3, 
		15, -13, 1, 11, -5, 2, 6, 6, 8, 7, 7, -1, -7, 9, -13, 1, 19, -5, 3, 6, 
		-1, 4, 10, -2, -2, 8, -11, 8, 14, -4, -7, 0, -10, 4, -5, 6, -4, 8, -18, 
		8, 9, -13, 1, 19, -5, 3
	};
	/**
	 * Mixed into several decodeString key and length arguments. keyOffset << 2 gives 56, keyOffset
	 * << 1 gives 28, keyOffset | 0xc0 gives 206 and keyOffset | 0x30 gives 62. Changing it changes
	 * every string built from those expressions.
	 */
	private static int keyOffset = 14;
	
	/**
	 * Assigned as the first step of onCreate. getInstance returns null to any caller that runs
	 * before the Application is created.
	 */
	private static App instance;

	/**
	 * Only read by sendFileRequest, which returns it at once. The MatchesTask it starts runs
	 * asynchronously, so the returned value never reflects that task's outcome.
	 */
	public boolean ready = false;

	@SuppressLint("UseSparseArrays") private Map<Integer, List<GroupChatMessageItem>> pendingMessages = new HashMap<Integer, List<GroupChatMessageItem>>();

	Activity currentActivity;
	
	/**
	 * Copy of getApplicationContext taken in onCreate and served by the static getAppContext.
	 * Background-state checks and the popup and broadcast calls in processPushMessage use it, so
	 * it is null until onCreate has run.
	 */
	public static Context appContext;

	String tag = "Application Class";

	/**
	 * Replaced by a new NetworkChecker on every handleStatusChange call, so it holds the checker
	 * from the most recent status change.
	 */
	public NetworkChecker locationTracker;
	/**
	 * Retry timers keyed by status id. handleStatusChange keeps at most one PeriodicTimer per
	 * status, cancelling the timer it replaces or removes.
	 */
	HashMap<Integer, PeriodicTimer> statusTimers = new HashMap<Integer, PeriodicTimer>();
	Vibrator vibrator;

	public static ArrayList<String> pendingFiles = new ArrayList<String>();

	static int pendingCount = 0;

	public NotificationHelper notifier;

	/**
	 * Identifier of the chat the user has open, set together with chatActive by setActiveChat.
	 * Several branches call activeChatId.equals only after chatActive is true, so a caller that
	 * sets chatActive to true must also pass a non-null id.
	 */
	public static String activeChatId;
	public static boolean chatActive = false;
	public MediaPlayer mediaPlayer;
	private SoundSettings chatHelper;
	public static ProgressDialog progressDialog;
	/**
	 * Stays 1 until onCreate reads the display metrics. Conversions made before then treat one dp
	 * as one pixel.
	 */
	public static float density = 1;

	public ChatDatabase dbHelper;
	/**
	 * Shared preferences wrapper. startChatSession replaces it with a fresh UserPrefs built from
	 * the caller's context, and every later read goes through the replacement.
	 */
	public UserPrefs session;
	public String deviceId;
	String currentUserId;
	/**
	 * Passed as the id of every notifier call in this class but not assigned here, so it stays 0
	 * unless set from outside.
	 */
	public int notificationId;
	/**
	 * Overwritten by every text, sticker and group push. It is a shared field rather than a local,
	 * so it holds the text of the last decoded message.
	 */
	public String messageText;
	/**
	 * Same pattern as messageText, but written only by the media branch of processPushMessage.
	 */
	public String groupMessageText;

	File photoFile = null;

	/**
	 * Flag toggled by setInBackground and clearInBackground. It is separate from
	 * isAppInBackground, which asks ActivityManager. processPushMessage combines both to choose
	 * between a popup activity, a reply broadcast and an in-app popup.
	 */
	boolean inBackground = false;

	int reconnectCount = 0;
	int retryCount = 0;

	boolean inCall = false;
	boolean callActive = false;

	int unreadCount;

	String[] excludedUsers = null;
	String[] queuedUsers = null;

	public Boolean locationEnabled = false;
	boolean notificationsEnabled = true;

	HashMap<String, Boolean> readReceipts = new HashMap<String, Boolean>();
	HashMap<String, Boolean> typingStatus = new HashMap<String, Boolean>();
	HashMap<String, Boolean> recordingStatus = new HashMap<String, Boolean>();

	/**
	 * Member lists per group key, seeded with five empty lists in onCreate. The accessors below
	 * assume the key exists, because HashMap.get returns null for an unknown key.
	 */
	Map<String, List<String>> groupMembers = new HashMap<String, List<String>>();

	/**
	 * Four caches of conversation list rows keyed by user or group id. updateMessageContent,
	 * editMessage and deleteMessage change the ListItem objects in place, so a screen holding the
	 * same objects sees the change. Group rows are refreshed through outgoingMessages and
	 * one-to-one rows through the read and incoming maps.
	 */
	HashMap<String, ListItem> outgoingMessages = new HashMap<String, ListItem>();
	HashMap<String, ListItem> incomingMessages = new HashMap<String, ListItem>();
	HashMap<String, ListItem> readMessages = new HashMap<String, ListItem>();
	HashMap<String, ListItem> failedMessages = new HashMap<String, ListItem>();

	/**
	 * One-shot flag set by enableSkipUpdate and cleared by the next storeUserMessage call that
	 * sees it.
	 */
	boolean skipNextUpdate = false;

	public String statusText = "";
	public void setStatusText(String s) {
		this.statusText = s;
	}
	public String getStatusText() {
		return statusText;
	}

	/**
	 * Makes the next storeUserMessage call take its first branch: the message is stored with the
	 * first read-state value and no badge row is created. After that call the flag is back to
	 * false.
	 */
	public void enableSkipUpdate() {
		this.skipNextUpdate = true;

	}
	public HashMap<String, ListItem> getOutgoingMessages() {
		return outgoingMessages;
	}
	public HashMap<String, ListItem> getIncomingMessages() {
		return incomingMessages;
	}
	public HashMap<String, ListItem> getReadMessages() {
		return readMessages;
	}
	public HashMap<String, ListItem> getFailedMessages() {
		return failedMessages;
	}

	/**
	 * Plain put, so a second call with the same key replaces the earlier ListItem.
	 */
	public void putMessage(HashMap<String, ListItem> m, String key, ListItem i) {
		m.put(key, i);
	}
	
	
	/**
	 * The list must already exist for groupId, either seeded in onCreate or added elsewhere. For
	 * an unknown key, get returns null and the add throws NullPointerException.
	 */
	public void addGroupMember(String groupId, String id) {
		groupMembers.get(groupId).add(id);
	}
	
	/**
	 * Removes the first equal id only. The same missing-key rule as addGroupMember applies.
	 */
	public void removeGroupMember(String groupId, String id) {
		groupMembers.get(groupId).remove(id);
	}

	public void clearGroupMembers(String groupId) {
		groupMembers.get(groupId).clear();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller are visible to later calls.
	 * It is null for an unseeded key.
	 */
	public List<String> getGroupMembers(String groupId) {
		return groupMembers.get(groupId);
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Rounds up so a non-zero size never truncates. With density 1.5, 10 dp gives 15 px and 7 dp
	 * gives ceil(10.5) = 11 px.
	 */
	public static int dpToPx(float dps) {
		return (int) Math.ceil(density * dps);
	}

	@Override
	public void onCreate() {
		// The base Application.onCreate must run before any system service or resource is read.
		super.onCreate();
		// Every setup step sits in one try whose catch is empty. If a step throws, the steps after
		// it do not run and their fields stay null.
		try {
			instance = this;
			// Seeds five group keys with empty LinkedLists so the member accessors work for them.
			// Four keys come from decodeString and the fifth is the literal "5".
			groupMembers.put(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), new LinkedList<String>());
			groupMembers.put(decodeString((byte) encodedStrings[4], (byte) encodedStrings[17], (short) -encodedStrings[87]), new LinkedList<String>());
			groupMembers.put(decodeString((byte) encodedStrings[6], (byte) encodedStrings[17], (short) -encodedStrings[87]), new LinkedList<String>());
			groupMembers.put(decodeString((byte) encodedStrings[95], (byte) encodedStrings[17], (short) encodedStrings[9]), new LinkedList<String>());
			groupMembers.put("5", new LinkedList<String>());

			mediaPlayer = new MediaPlayer();
			chatHelper = new SoundSettings(this);

			// The database helper is obtained through ChatDatabase.getInstance, which every query
			// in this class uses.
			dbHelper = ChatDatabase.getInstance(this);
			
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			session = new UserPrefs(this);

			appContext = getApplicationContext();

			deviceId = DeviceUtils.getDeviceUuid();
			// The image loader is configured here. It must be initialized before ensureCachedFiles
			// or the "ugrimage" branch touch ImageLoader, because Universal Image Loader refuses
			// to load images before init.
			initConfig(getApplicationContext());
			notifier = new NotificationHelper(getApplicationContext());
			// Density is read last, so dpToPx keeps using 1 if an earlier step throws.
			density = getResources().getDisplayMetrics().density;
		} catch (Exception e) {

		}
	}


	public void setNotificationsEnabled(boolean enabled) {
		this.notificationsEnabled = enabled;
	}


	public void setInCall(boolean inCall) {
		this.inCall = inCall;
	}
	/**
	 * Returns a boxed Boolean built from the primitive field, so the result is never null.
	 */
	public Boolean isInCall() {
		return inCall;
	}
	public void initConfig(Context context) {
		ImageLoader.getInstance().init(ImageUtils.createImageLoaderConfig(context));
	} 

	public SoundSettings getChatHelper() {
		return chatHelper;
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Looks up this app's own package, so NameNotFoundException is not expected. If it does occur
	 * it is rethrown unchecked, which ends the calling thread unless caught.
	 */
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	public void onTerminate() {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.isLoggable(tag, Log.VERBOSE);
	}

	public void setInBackground() {
		inBackground = true;

	}

	public void clearInBackground() {
		inBackground = false;
	}

	/**
	 * Static, so it can be called without the instance. Both values are read by processPushMessage
	 * and handleIncomingMessage to decide between live display and unread counting.
	 */
	public static void setActiveChat(String id, boolean chat) {

		activeChatId = id;
		chatActive = chat;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}


	/**
	 * Resolves an id to a display name in a fixed order: a group name by group id, then a group
	 * user name, then a friend name by numeric id. If none matches, or any step throws, it returns
	 * the fixed fallback string.
	 */
	public String getDisplayName(String id) {
		try {
			Cursor g = dbHelper.getGroupById(id);
			if (g.getCount() != 0) {
				g.moveToFirst();
				String name = g.getString(g.getColumnIndex("groupname"));
				g.close();
				return name;
			}
			Cursor u = dbHelper.getGroupUserName(id);
			if (u.getCount() != 0) {
				u.moveToFirst();
				String name = u.getString(u.getColumnIndex("user_name"));
				u.close();
				g.close();
				return name;
			}
			// Integer.parseInt throws NumberFormatException for non-numeric ids, for example group
			// ids that contain dashes. The catch turns that into the fallback name when neither of
			// the first two lookups matched.
			Cursor f = dbHelper.getFriend(Integer.parseInt(id));
			if (f.getCount() != 0) {
				f.moveToFirst();
				String name = f.getString(f.getColumnIndex("user_name"));
				f.close();
				u.close();
				g.close();
				return name;
			}
			f.close();
			u.close();
			g.close();
		} catch (Exception e) {
		}
		return "Parlora";

	}
	
	/**
	 * Chooses the alert from two preference strings and the SoundSettings mode, each compared with
	 * the same decoded value. Mode 2 with both settings matching takes the first branch and plays
	 * the sound and vibrates 400 ms only when sound is on. With sound off it does nothing, and the
	 * third branch is not tried because the chain is else-if. Mode 1 with the vibrate setting
	 * matching cancels any running vibration and vibrates 400 ms.
	 */
	public void notifyIncomingSound(String userId, String kind) {
		if (session.getSoundAlert().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]))
				&& session.getVibrateAlert().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9])) && getChatHelper().getMode() == 2) {
			if (getChatHelper().isSoundOn()) {
				playNotificationSound(userId, kind);
				vibrator.vibrate(400L);
			}
		} else if (session.getVibrateAlert().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9])) && getChatHelper().getMode() == 1) {
			// Cancelling first keeps vibrations from overlapping when messages arrive in quick
			// succession.
			vibrator.cancel();
			vibrator.vibrate(400L);
		} else if (session.getSoundAlert().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9])) && getChatHelper().getMode() == 2 && getChatHelper().isSoundOn()) {
			playNotificationSound(userId, kind);
		}
	}

	/**
	 * Reads the per-friend sound rows and hands SoundSettings either a custom path with ".mp3"
	 * appended or the system default notification URI. The loop visits every row, so when several
	 * rows are enabled the last one wins. All errors are caught, so a missing row or column leaves
	 * the previous setting in place.
	 */
	public void playNotificationSound(String userId, String kind) {
		try {
			Cursor f = dbHelper.getFriendsSound(String.valueOf(userId));
			if (f.getCount() != 0) {
				f.moveToFirst();
				do {
					String soundState = f.getString(f.getColumnIndex("sound_on_off"));
					String path = f.getString(f.getColumnIndex("sound_path"));
					if (soundState != null && soundState.equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
						try {
							if(path != null) {
								Uri.parse(path);
								getChatHelper().setSoundPath(path + ".mp3");

							}	else {
								Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								getChatHelper().setSoundUri(defaultRingtoneUri);
							}
						} catch (Exception e) {
						}
					}
				} while (f.moveToNext());
			}
			f.close();

		} catch (Exception e) {

		}
	}

	/**
	 * Wraps scode in a ContactSync listener and starts MatchesTask with the list, preference key A
	 * and the index as a string. The method returns before the task finishes.
	 */
	public Boolean sendFileRequest(String flist, String scode, int i) {
		ContactSync sender = new ContactSync(this, scode); 
		MatchesTask m = new MatchesTask(App.getAppContext(), sender);  
		m.execute(new String[]{flist , session.getTableKeyA(), String.valueOf(i)});   
		return ready;
	}

	/**
	 * Dismisses only the dialog most recently created by showProgress, since the static field
	 * holds one reference.
	 */
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Creates a new non-cancelable spinner each call and overwrites the static reference without
	 * dismissing an earlier dialog. The context must be able to show a dialog, which on Android
	 * means an Activity context.
	 */
	public void showProgress(Context context) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setMessage(getResources().getString(R.string.key_processing));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}


	/**
	 * addressedTo is the conversation key. Callers in this class pass the remote user's id there,
	 * so the messages go into the table "USER_" plus that id, which tableExists is asked about
	 * first.
	 */
	public void storeUserMessage(String id, String addressedTo, String mysocialId, String friendPresence, String friendPresenceCode, String messageText, String date, String imageURL, String name, String imageURL2, String friendGender, String friendLocation) {
		dbHelper.tableExists("USER_" + addressedTo, true);
		// The message counts as read, with no badge row, when the open chat is this user while
		// isCallActive is true, or when skipNextUpdate was set. Otherwise it is stored with the
		// other state value, and a badge counter row is inserted only if none exists, so repeated
		// messages keep one row per conversation.
		if ((isCallActive() && addressedTo.equals(getCurrentChatId())) || skipNextUpdate) {
			dbHelper.insertMessageIntoTable(addressedTo, id, addressedTo, mysocialId, friendPresence, friendPresenceCode, messageText, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), "USER_" + addressedTo, date, imageURL, name, imageURL2, friendGender, friendLocation);
			skipNextUpdate = false;
		} else {
			dbHelper.insertMessageIntoTable(addressedTo, id, addressedTo, mysocialId, friendPresence, friendPresenceCode, messageText, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), "USER_" + addressedTo, date, imageURL, name, imageURL2, friendGender, friendLocation);
			Cursor b = dbHelper.getBadgeCounterById(addressedTo);
			if(b.getCount() == 0){
				dbHelper.insertBadgeCounter(addressedTo, decodeString((byte) encodedStrings[4], (byte) encodedStrings[17], (short) -encodedStrings[87]));
			}
			b.close();
		}

		// Refreshes both cached rows for this conversation after the insert so their text and date
		// come from the newest stored message, then broadcasts so screens redraw their unread
		// counts.
		updateMessageContent(getInstance().getReadMessages(), addressedTo, "sender_id", false);
		updateMessageContent(getInstance().getIncomingMessages(), addressedTo, "sender_id", false);
		BroadcastSender.sendMessage(getInstance(), addressedTo, ChatConstants.updateUiUnreadCountKey);


	}



	/**
	 * Builds a dated URL for the user and message and sends it to the bound service with what = 1.
	 * MainActivity.getInstance must be non-null here.
	 */
	public void showChatNotification(String userId, String date) {
		String data = MessageUrlBuilder.buildDatedUrl(userId, date);
		MainActivity.getInstance().sendToService(1, data);
	}

	/**
	 * Unlike showChatNotification, this first checks that the service is bound and sends nothing
	 * otherwise.
	 */
	public void showChatAlert(String userId) {
		if (MainActivity.getInstance().isServiceBound()) {
			String data = MessageUrlBuilder.buildStampedUrlNoParams(userId);
			MainActivity.getInstance().sendToService(1, data);
		}
	}


	/**
	 * Trims the id before the query. It returns true when at least one row exists and false when
	 * none exist or the query throws.
	 */
	public boolean hasChat(String userId) {
		try {
			Cursor f = dbHelper.getFriendsNotRequested(userId.trim());
			int count = f.getCount();
			f.close();
			if (count == 0) {
				return false;
			} else
				return true;
		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Returns false when the user has no row, and true when the isblocked column equals the
	 * decoded value. Any exception, including a non-numeric id or a null column value, also gives
	 * true, so an id that cannot be checked is treated as blocked.
	 */
	public boolean isBlocked(String userId) {
		try {
			Cursor f = dbHelper.getBlockedUser(Integer.parseInt(userId.trim()));
			if (f.getCount() == 0) {
				f.close();
				return false;
			} else {
				f.moveToFirst();
				String blocked = f.getString(f.getColumnIndex("isblocked"));
				f.close();
				if (blocked.equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
					return true;
				}
				else
					return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * True when any group row exists for the id. Unlike hasChat there is no try, so a query
	 * failure reaches the caller.
	 */
	public boolean hasGroupRecord(String groupId) {
		Cursor g = dbHelper.getGroupById(groupId);
		int count = g.getCount();
		g.close();
		if (count == 0) {
			return false;
		} else
			return true;
	}

	/**
	 * Overrides Context.deleteFile, which normally takes a name inside the app's private files
	 * directory. Here the argument is used as a full path and the result is File.delete.
	 */
	@Override
	public boolean deleteFile(String file) {
		File f = new File(file);
		return f.delete();
	}

	/**
	 * The body is URL-encoded with the charset-less URLEncoder overload, which uses the platform
	 * default encoding, and then base64-encoded. If encoding throws, contactName stays null when
	 * it reaches base64Encode. The request carries the user key, type, several decoded fields, a
	 * SHA-1 of the device UUID and the encoded key H, with IdleTask as the callback.
	 */
	public void sendMessage(String body, int messageType, String dateSent) {

		String contactName = null;
		try {
			contactName = URLEncoder.encode(body);
		} catch (Exception e) {    				
		}
		String todecode = Uri.encode(session.getTableKeyH());

		new SendPzRequest(session.getTableKeyI(), String.valueOf(messageType), decodeString((byte) encodedStrings[6], (byte) encodedStrings[17], (short) -encodedStrings[87]), AppUtils.base64Encode(contactName), dateSent, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) (keyOffset << 2), (byte) (encodedStrings[156] + 1), 165), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), AppUtils.base64Encode(todecode), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), new IdleTask(this));
	}



	/**
	 * Replaces the shared session with one built from the given context before building the URL.
	 * It always returns true, whatever the service does with the message.
	 */
	public boolean startChatSession(int messageType, Context c, String item, String friendPresence, String mysocialId, String dateSent, String friendPresenceCode) {
		session = new UserPrefs(c);
		String userObject = MessageUrlBuilder.buildEncodedUrlWithRelay(friendPresenceCode, dateSent, mysocialId, item, String.valueOf(messageType));
		MainActivity.getInstance().sendToService(1, userObject);

		return true;
	}

	/**
	 * Joins with commas and no trailing separator. ["a","b","c"] gives "a,b,c", and a null or
	 * empty array gives "". A null element is appended as the text "null".
	 */
	public String joinStrings(String[] strings)
	{
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; strings != null && i < strings.length; i++)
		{
			sb.append(strings[i]);
			if ( i < strings.length - 1)
				sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * Drops cached copies of an image so the next load fetches it again. If memory holds no
	 * bitmaps under the prefix, the memory keys and the disk entry are removed first. The second
	 * check then removes whatever is still found in memory or on disk. Whether memory starts empty
	 * or not, the key ends with no memory or disk copy that was present on entry.
	 */
	public void ensureCachedFiles(String key) {
		if (CacheUtil.getBitmapsWithPrefix(key, ImageLoader.getInstance().getMemoryCache()).isEmpty()) {
			CacheUtil.removeWithPrefix(key, ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(key, ImageLoader.getInstance().getDiskCache());
		}

		boolean download = CacheUtil.getKeysWithPrefix(key, ImageLoader.getInstance().getMemoryCache()).isEmpty() == false;
		if (!download) {
			File ff = DiskCacheUtils.findInCache(key, ImageLoader.getInstance().getDiskCache());
			if (ff != null)
				download = ff.exists();
		}
		if (download) {						
			CacheUtil.removeWithPrefix(key, ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(key, ImageLoader.getInstance().getDiskCache());
		}

	}


	/**
	 * Records whether NetworkChecker reports itself enabled, and upserts the broadcast status row
	 * for the given status with 1 or 0 to match.
	 */
	public void handleStatusChange(int status, String replyRelay) {
		locationTracker = new NetworkChecker(getAppContext());
		locationEnabled = locationTracker.isEnabled();

		Location location = ActivityTracker.getLastLocation();
		if (location != null) {
			location.getLatitude();
			location.getLongitude();
		}

		// When enabled, any retry timer for this status is removed and cancelled, and the channel
		// URL is sent if the service is bound. When disabled, a new PeriodicTimer running InitTask
		// replaces any earlier one, so at most one retry per status is pending.
		if (locationEnabled) {
			try {
				// HashMap.remove returns the stored timer or null, so a status with no pending
				// retry skips the cancel.
				PeriodicTimer retry = statusTimers.remove(status);
				if (retry != null) {
					retry.cancel();
				}
			} catch (Exception e) {

			}
			if (MainActivity.getInstance().isServiceBound()) {
				MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildEncodedUrlWithChannel(replyRelay, String.valueOf(status)));
			}
			Cursor b = dbHelper.getBroadcastStatus(status);
			if (b.getCount() != 0) {
				dbHelper.updateBroadcastStatus(status, 1);
			} else {
				dbHelper.insertBroadcastStatus(status, 1);
			}
			b.close();

		} else {

			Cursor b = dbHelper.getBroadcastStatus(status);
			if (b.getCount() != 0) {
				dbHelper.updateBroadcastStatus(status, 0);
			} else {
				dbHelper.insertBroadcastStatus(status, 0);
			}
			b.close();

			// put returns the timer it displaced, which is cancelled so the two never run
			// together.
			PeriodicTimer previous = statusTimers.put(status, new PeriodicTimer(30L, new InitTask(this, status, replyRelay)));
			if (previous != null) {
				previous.cancel();
			}

		}
	}

	/**
	 * kind "mycall" sends the voice-call label with a decoded action. Any other kind, including
	 * null after the catch, falls to the video label with action "5". The label is URI-encoded and
	 * then base64-encoded like the message body in sendMessage, and CallSendIdleTask is the
	 * callback.
	 */
	public void sendVoiceCall(String mysocialId, String scode, String dateSent, String kind, String messageType) {
		String call = "";	
		String action = "";
		try {
			if (kind.equals("mycall")) {
				call = Uri.encode(getResources().getString(R.string.key_voicecall));
				action = (decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
			}
			else  {
				call = Uri.encode(getResources().getString(R.string.key_videocall));
				action = ("5");
			}
		} catch (Exception e) {

		}
		String todecode = Uri.encode(session.getTableKeyH());

		new SendPzRequest(mysocialId, scode, action, AppUtils.base64Encode(call), dateSent, messageType, decodeString((byte) (keyOffset << 2), (byte) (encodedStrings[156] + 1), 165), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), AppUtils.base64Encode(todecode), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), new CallSendIdleTask(this));
	}


	/**
	 * Starts UserInfoTask for a user code with key A and the SHA-1 of the device UUID.
	 * FriendRequestNotifier receives the result together with the update, alert and callback
	 * flags.
	 */
	public void fetchRemoteData(String friendPresenceCode, boolean showAlert, boolean update, ShowHideCallback showHideCallback) {
		try {
			UserInfoTask dado = new UserInfoTask(getApplicationContext(), decodeString((byte) (keyOffset << 2), (short) 43, 101), new FriendRequestNotifier(this, update, showHideCallback, showAlert));
			dado.execute(new String[] {friendPresenceCode, session.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same request as fetchRemoteData, but FriendRequestHandler receives the result and only
	 * forwards the callback. processPushMessage uses it for senders who are not yet friends.
	 */
	public void fetchRemoteDataSimple(String friendPresenceCode, ShowHideCallback showHideCallback) {
		try {
			UserInfoTask dado = new UserInfoTask(getApplicationContext(), decodeString((byte) (keyOffset << 2), (short) 43, 101), new FriendRequestHandler(this, showHideCallback));
			dado.execute(new String[] {friendPresenceCode, session.getTableKeyA(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())});
		} catch (Exception e) {
		}
	}

	/**
	 * Looks at the top activity of the most recent task. It returns true only when that activity
	 * belongs to another package, and false for an empty list. Since Android 5.0 getRunningTasks
	 * returns only the caller's own tasks, so the result depends on the platform version.
	 */
	public boolean isAppInBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1); 
		if(!runningTaskInfo.isEmpty()){
			ComponentName componentInfo = runningTaskInfo.get(0).topActivity; 
			if(componentInfo.getPackageName().equals(context.getPackageName())){
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the groupusers column of the first matching row, or null when the group is not
	 * stored.
	 */
	public String getGroupUsers(String groupId) {
		Cursor g = dbHelper.getGroupById(groupId);
		if (g.getCount() != 0) {
			g.moveToFirst();
			String users = g.getString(g.getColumnIndex("groupusers"));
			g.close();
			return users;
		}
		g.close();
		return null;
	}
	
	/**
	 * Does nothing for ids not in the map. For groups the unread count comes from GroupLoader and
	 * the summary table key is built from the id with dashes removed, so "ab-12-cd" becomes
	 * "ab12cd". For one-to-one chats the count and key come from the user id as given. The text
	 * and both dates are copied from the summary map and become null when the map lacks those
	 * keys.
	 */
	public void updateMessageContent(HashMap<String, ListItem> messages, String userId, String key, boolean isGroup) {
		HashMap<String, String> m = new HashMap<String, String>();
		if (messages.containsKey(userId)) {
			ListItem li = messages.get(userId);
			if (isGroup) {
				li.setUnreadCount(GroupLoader.countUnread(userId, dbHelper));
				m = dbHelper.getLastMessageSummary(userId, key, ChatConstants.groupKey(userId.replaceAll("-", "")));
			}
			else {
				li.setUnreadCount(ContactListFragmentBase.countRows(userId, dbHelper));
				m = dbHelper.getLastMessageSummary(userId, key, ChatConstants.userKey(userId));
			}
			li.setStatusText(m.get("content_value"));
			li.setDate(m.get("message_date_time"));
			li.setRawDate(m.get("message_date_time"));
		} 
	}
	
	/**
	 * Stamps the cached row with the current UTC time and a single-space text so it sorts as fresh
	 * while showing nothing. Two broadcasts then ask the list screens to redraw.
	 */
	public void deleteMessage(HashMap<String, ListItem> messages, String userId, String key, boolean isGroup) {
		try {
			if (messages.containsKey(userId)) {
				ListItem li = messages.get(userId);
				li.setRawDate(ChatDateUtils.currentDateTimeUtc());
				li.setDate(ChatDateUtils.currentDateTimeUtc());
				li.setStatusText(" ");
				BroadcastSender.sendEditDelete(getInstance(), userId, "displayeditdelete");
				BroadcastSender.sendEditDeleteFav(getInstance(), userId, "displayeditdeletefav");
			}
		} catch (Exception e) {
			
		}

	}
	/**
	 * Same as deleteMessage, but the row text becomes the localized "edited" string.
	 */
	public void editMessage(HashMap<String, ListItem> messages, String userId, String key, boolean isGroup) {
		try {
			if (messages.containsKey(userId)) {
				ListItem li = messages.get(userId);
				li.setDate(ChatDateUtils.currentDateTimeUtc());
				li.setRawDate(ChatDateUtils.currentDateTimeUtc());
				li.setStatusText(getResources().getString(R.string.msg_edited));
				BroadcastSender.sendEditDelete(getInstance(), userId, "displayeditdelete");
				BroadcastSender.sendEditDeleteFav(getInstance(), userId, "displayeditdeletefav");

			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing chat activity and closes those above it. No
	 * NEW_TASK flag is added, so the context should be an Activity.
	 */
	public void openOneToOneChat(Context context, Bundle admin) {
		Intent i = new Intent(context, OneToOneChatActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtras(admin);
		context.startActivity(i);

	}
	public void openGroupChat(Context context, String dialogsId) {
		Intent intentGroup = new Intent(context, GroupChatActivity.class);
		intentGroup.putExtra("extra_dialogs_id", dialogsId);
		context.startActivity(intentGroup);
	}

	/**
	 * Used for missed-call entries. The parse failure leaves the date at 0, so the formatted times
	 * show the epoch instead of aborting.
	 */
	public void handleIncomingMessage(Context context, String senderId, String receiverId, String dateSent, String messageContent, String dialogsId) {
		String id = AppUtils.randomShortId();
		long date = 0;
		try {
			date = ChatDateUtils.parseDate(dateSent);
		} catch (Exception e) {

		}

		// A dialogsId equal to this decoded value is the same marker processPushMessage uses to
		// pick the one-to-one path. Such entries go into the user's table through
		// storeUserMessage, and the method returns there, so the group path never runs for them.
		if (dialogsId != null && dialogsId.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
			if (getCurrentChatId() != null && getCurrentChatId().equals(senderId)) {
				try {
					OneToOneChatActivity.addMessage(new DateHeader(dateSent, messageContent), "", ChatConstants.callInfoKey);
				} catch (Exception e) {

				}
			}
			try {
				getInstance().storeUserMessage(id, senderId, receiverId, messageContent, ChatConstants.callInfoKey, ChatConstants.chatMessageKey, dateSent, "", decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
				return;
			} catch (Exception e) {
				return;
			}
		}

		// The live group view is updated before the database insert and independently of it. A
		// group whose table is missing can therefore still get the row on screen.
		if (activeChatId != null && activeChatId.equals(dialogsId)) {
			GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(context, id, messageContent, getInstance().getDisplayName(senderId), ChatDateUtils.formatShortTime(date), false, ChatDateUtils.formatLongDate(date), ImageUtils.wrapPath(dialogsId), ChatConstants.callInfoKey, dialogsId, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, null, null, ChatConstants.adapterTag), ChatConstants.adapterTag, ChatConstants.callInfoKey);
		}
		// The insert state follows the same rule as live group messages: the outgoing state when
		// that chat is open, otherwise the group-added state and a badge row created once.
		if (dbHelper.tableExists(dialogsId, true)) {
			if (chatActive && activeChatId.equals(dialogsId)) {
				dbHelper.insertMessage(id, senderId, messageContent, dialogsId, ChatDateUtils.formatLongTime(date), getInstance().getDisplayName(senderId), "false", ChatConstants.callInfoKey, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, null, senderId, ChatConstants.outgoingStateKey);
			} else {
				dbHelper.insertMessage(id, senderId, messageContent, dialogsId, ChatDateUtils.formatLongTime(date), getInstance().getDisplayName(senderId), "false", ChatConstants.callInfoKey, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, null, senderId, ChatConstants.addedToGroupKey);
				Cursor b = dbHelper.getBadgeCounterById(dialogsId);
				if(b.getCount() == 0){
					dbHelper.insertBadgeCounter(dialogsId, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
				}
				b.close();	
			}
			getInstance().updateMessageContent(getInstance().getOutgoingMessages(), dialogsId, "groupdialog_id", true);
			BroadcastSender.sendMessage(getInstance(), dialogsId, ChatConstants.updateUiUnreadCountKey);	
		}
	}

	/**
	 * Drops the push unless both ids are present. The payload is base64-decoded, then URI-decoded,
	 * then parsed as a JSON array of at least two entries. Entry 0 splits on "__" into action,
	 * message id, send date and optional extra fields. For example "groupchatmessage__m1__d__g7"
	 * gives action "groupchatmessage", id "m1", date "d" and target "g7". The whole body is in one
	 * try with an empty catch, so a malformed payload, or a failure part way, stops processing
	 * with any earlier inserts kept.
	 */
	public void processPushMessage(String mysocialId, String friendPresenceCode, String data) {
		if (mysocialId != null && friendPresenceCode != null) {
			try {
				String decodeddata = Uri.decode(AppUtils.base64Decode(data));
				JSONArray bodyarr = new JSONArray(decodeddata);
				if (bodyarr.length() >= 2) {
					String[] tmp = ((String) bodyarr.get(0)).split("__");
					if (tmp.length >= 3) {
						String action = tmp[0];
						// Normalizes this alias before any comparison, so every branch sees
						// "localimage".
						if (action.equals("localobjectimage")) {
							action = "localimage";
						}
						String id = tmp[1];
						String dateSent = tmp[2];

						// Media messages carry their target in a fourth header field and are handled at the end
						if (!action.equals(decodeString((byte) 70, (byte) encodedStrings[188], (short) (keyOffset | 0xc0)))
								&& !action.equals(decodeString((byte) 70, (byte) encodedStrings[188], (short) (keyOffset << 1)))
								&& !action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[188], 195))) {

							// A profile-related action. A second entry equal to the decoded value
							// triggers a fetch with an alert. Otherwise the profile is refreshed
							// quietly, and only for users already stored as friends.
							if (action.equals(decodeString((byte) 69, (byte) encodedStrings[52], (short) -encodedStrings[87]))) {
								if (Uri.decode(AppUtils.base64Decode((String) bodyarr.get(1))).equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
									fetchRemoteData(mysocialId, true, false, new NoOpSenderListener(this));
								} else {
									Cursor fr = dbHelper.getFriend(Integer.parseInt(mysocialId));
									if (fr.getCount() != 0) {
										fetchRemoteData(mysocialId, false, true, new EmptyTask(this));
									}
									fr.close();
								}
							}

							else if (action.equals(decodeString((byte) (encodedStrings[81] - 1), (byte) encodedStrings[9], (short) encodedStrings[17]))) {
								// Text message from a single user. The body is decoded like the
								// payload, and the message is stored only when the sender is a
								// non-pending friend who is not blocked.
								messageText = (String) bodyarr.get(1);
								messageText = AppUtils.base64Decode(messageText);
								messageText = Uri.decode(messageText);
								Cursor f = dbHelper.getFriendsNotRequested(mysocialId);

								if (f.getCount() > 0) {
									if (!isBlocked(mysocialId)) {
										Cursor c = dbHelper.getMessageById(ChatConstants.userKey(mysocialId), id);
										// The message id is looked up first, so a push delivered
										// twice with the same id is stored and shown only once.
										if (c == null || c.getCount() == 0) {
											// These refreshes run before the insert.
											// storeUserMessage repeats them afterwards, so the
											// cached rows end up matching the new message.
											getInstance().updateMessageContent(getInstance().getReadMessages(), String.valueOf(mysocialId), "sender_id", false);
											getInstance().updateMessageContent(getInstance().getIncomingMessages(), String.valueOf(mysocialId), "sender_id", false);
											String meId = session.getTableKeyI();
											storeUserMessage(id, mysocialId, meId,
													messageText, ChatConstants.textMessageKey,
													ChatConstants.chatMessageKey, dateSent, null,
													ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], 
															(byte) encodedStrings[17], (short) encodedStrings[9]), 
															decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));  

											if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
												OneToOneChatActivity.addMessage(new TextReceiverRow(messageText, id, dateSent, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9])), "", "");								
												if (!isAppInBackground(App.getAppContext())) {
													notifyIncomingSound(mysocialId, "one2one");
												} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
													// Notification text is capped at 69 characters. A
													// 100-character message shows its first 69.
													if (messageText.length() <= 69) {
														notifier.showCustomNotification(mysocialId, messageText, notificationId, "chat", false);
													} else {
														notifier.showCustomNotification(mysocialId, messageText.substring(0, 69), notificationId, "chat", false);
													}
												}
											} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
												if (messageText.length() <= 69) {
													notifier.showCustomNotification(mysocialId, messageText, notificationId, "chat", false);
												} else {
													notifier.showCustomNotification(mysocialId, messageText.substring(0, 69), notificationId, "chat", false);
												}
											}
											getInstance().showChatNotification(mysocialId, id);


											// When the app is not in front and the inBackground
											// flag is off, a reply popup starts. It needs NEW_TASK
											// because it starts from the application context. With
											// the flag on, the details are broadcast instead. In
											// front with another chat open, a popup broadcast is
											// sent if notifications are on.
											if (isAppInBackground(App.getAppContext()) && !inBackground) {
												ArrayList item = new ArrayList();
												item.add(new FeedEntry(messageText, mysocialId, getDisplayName(mysocialId), null, false, id));
												Intent intent = new Intent(App.getAppContext(), ImmediateReplyPopup.class);
												Bundle b = new Bundle();
												b.putSerializable("mylist", item);
												intent.putExtras(b);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												App.getAppContext().startActivity(intent);

											} else if (inBackground) {
												BroadcastSender.sendMessageDetails(App.getAppContext(), mysocialId, messageText, ChatConstants.replyUiKey, getDisplayName(mysocialId), id);	
											} else if ((getCurrentChatId()== null || !getCurrentChatId().equals(mysocialId)) && !isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)){									
												BroadcastSender.sendCall(App.getAppContext(), ChatConstants.showMessagePopupKey, getDisplayName(mysocialId), mysocialId);
											}
											BroadcastSender.sendEditDeleteFav(getInstance(), mysocialId, "displayeditdeletefav");
										}
										if (c != null) {
											c.close();
										}

									}
								} else {
									// Sender is not a confirmed friend. If a pending request
									// already exists nothing more happens. Otherwise the sender's
									// profile is fetched and InviteTask gets the message id and
									// date.
									try {
										Cursor f2 = dbHelper.getPendingFriendRequests(mysocialId);
										if (f2 != null) {
											if (f2.getCount() > 0) {
												f2.close();

											} else {
												fetchRemoteDataSimple(mysocialId, new InviteTask(this, id, mysocialId, dateSent));
												f2.close();
											}
										} else {
											fetchRemoteDataSimple(mysocialId, new ShareInviteTask(this, id, mysocialId, dateSent));
											f2.close();

										}
									} catch (Exception e) {

									}
								}
								f.close();
							}

							else if (action.equals("groupchatmessage")) {
								// Group text needs tmp[3]. A header with only three parts throws
								// here, and the outer catch drops the message.
								long dateOfEntry = ChatDateUtils.parseDate(dateSent);
								String groupId = tmp[3];
								messageText = (String) bodyarr.get(1);
								messageText = AppUtils.base64Decode(messageText);
								messageText = Uri.decode(messageText);
								// Echoes of the user's own messages, where the sender equals key
								// I, are ignored. So are groups without a local table.
								if (!mysocialId.equals(session.getTableKeyI()) && dbHelper.tableExists(groupId, true)) {
									if (chatActive && activeChatId.equals(groupId)) {
										dbHelper.insertMessage(id, mysocialId, messageText, groupId, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, "", groupId, ChatConstants.outgoingStateKey);
									} else {
										dbHelper.insertMessage(id, mysocialId, messageText, groupId, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, "", groupId, ChatConstants.addedToGroupKey);
										Cursor b = dbHelper.getBadgeCounterById(groupId);
										if(b.getCount() == 0){
											dbHelper.insertBadgeCounter(groupId, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
										}
										b.close();	
									}
									updateMessageContent(getInstance().getOutgoingMessages(), groupId, "groupdialog_id", true);
									BroadcastSender.sendMessage(getInstance(), groupId, ChatConstants.updateUiUnreadCountKey);
									// With the group screen showing this group, the message is
									// added live with a sound. Otherwise a notification is shown:
									// message text capped at 69 characters, or the sticker label
									// for image and sticker actions.
									if (GroupChatActivity.getActivity() != null && ((GroupChatActivity) GroupChatActivity.getActivity()).getDialogsId().equals(groupId)) {
										notifyIncomingSound(groupId, "one2one");

										if (!mysocialId.equals(session.getTableKeyI()))
											GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this, id, messageText, getDisplayName(mysocialId), ChatDateUtils.formatShortTime(dateOfEntry), false, ChatDateUtils.formatLongDate(dateOfEntry), ImageUtils.wrapPath(mysocialId), action, groupId, mysocialId, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, null, ""), ChatConstants.adapterTag, "");

									} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
										if (action.equals(ChatConstants.groupChatMessageKey)) {
											if (messageText.length() <= 69) {
												notifier.showCustomNotification(groupId, messageText, notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
											} else {
												notifier.showCustomNotification(groupId, messageText.substring(0, 69), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
											}
										} else if (action.equals(ChatConstants.stickImageKey) || action.equals(ChatConstants.localImageBunnyKey) || action.equals(ChatConstants.localImageKey)) {
											notifier.showCustomNotification(groupId, getResources().getString(R.string.sticker_receive), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
										}
									}
									// The background popup path for groups also broadcasts the
									// reply details, which the one-to-one path does not. Popup and
									// broadcast therefore both run in that case.
									if (isAppInBackground(App.getAppContext()) && action.equals(ChatConstants.groupChatMessageKey) && !inBackground) {
										ArrayList item = new ArrayList();
										item.add(new FeedEntry(messageText, groupId, getDisplayName(groupId) + " (" + getDisplayName(mysocialId) + ")", getGroupUsers(groupId), false, id));
										Intent intent = new Intent(App.getAppContext(), ImmediateReplyPopup.class);
										Bundle b = new Bundle();
										b.putSerializable("mylist", item);
										intent.putExtras(b);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										App.getAppContext().startActivity(intent);
										BroadcastSender.sendMessageDetails(App.getAppContext(), groupId, messageText, ChatConstants.replyUiKey, getDisplayName(groupId) + " (" + getDisplayName(mysocialId) + ")", id);
									} else if (inBackground) {
										BroadcastSender.sendMessageDetails(App.getAppContext(), groupId, messageText, ChatConstants.replyUiKey, getDisplayName(groupId) + " (" + getDisplayName(mysocialId) + ")", id);
									} else if ((activeChatId == null || !activeChatId.equals(groupId)) && !isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
										BroadcastSender.sendCall(App.getAppContext(), ChatConstants.showMessagePopupKey, getDisplayName(groupId), groupId);
									}
								}
							}

							else if (action.equals(decodeString((byte) (encodedStrings[81] + 1), (byte) encodedStrings[4], 217))) {
								// Edit action. A target equal to the decoded one-to-one marker
								// updates the stored message through saveChatMessage and refreshes
								// the cached row with the edited label. Any other target is
								// treated as a group id and handled by updateGroupMessage.
								String groupId = tmp[3];
								messageText = (String) bodyarr.get(1);
								messageText = AppUtils.base64Decode(messageText);
								messageText = Uri.decode(messageText);
								if (groupId.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
									saveChatMessage(mysocialId, id, messageText, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), Boolean.valueOf(false));
									getInstance().editMessage(getInstance().getReadMessages(), mysocialId, "sender_id", false);
								} else {
									updateGroupMessage(groupId, id, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), messageText);
								}
							}

							else if (action.equals(decodeString((byte) encodedStrings[81], (byte) encodedStrings[4], (short) encodedStrings[10]))) {
								// Delete action. Unlike the edit branch, it checks for a fourth
								// header field itself. The content is replaced by a single space
								// in both the one-to-one and group paths.
								if (tmp.length >= 4) {
									String groupId = tmp[3];
									if (groupId.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
										saveChatMessage(mysocialId, id, " ", decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), Boolean.valueOf(false));
										getInstance().deleteMessage(getInstance().getReadMessages(), mysocialId, "sender_id", false);
									} else {
										updateGroupMessage(groupId, id, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), " ");
									}
								}
							}

							else if (action.equals("ugrimage")) {
								String groupId = tmp[3];
								if (groupId.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
									ensureCachedFiles(UrlHelper.buildFullUrl(mysocialId));
									ensureCachedFiles(UrlHelper.buildApiUrl(mysocialId));
								} else {
									ensureCachedFiles(UrlHelper.buildPath(groupId));
									ImageLoader.getInstance().loadImage(UrlHelper.buildPath(groupId), new GroupImageLoadListener(this));
								}
							}

							else if (action.equals(decodeString((byte) 69, (byte) encodedStrings[10], 42))) {
								// The decoded text is stored against the friend, but
								// JsonFieldUpdateTask receives the second entry still
								// base64-encoded.
								String id2 = (String) bodyarr.get(1);
								String deliverystatus = Uri.decode(AppUtils.base64Decode(id2));
								dbHelper.updateFriendStatusMsg(deliverystatus, mysocialId);
								JsonFieldUpdateTask task = new JsonFieldUpdateTask(getApplicationContext(), new NoOpCallback(this));
								task.execute(new String[] {mysocialId, id2});
							}

							else if (action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[10], (short) (encodedStrings[81] - 1))) && isCallActive()) {
								if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
									BroadcastSender.sendReceived(getInstance(), ChatConstants.composingState, "true", ChatConstants.receiverKey);
								}
							}
							else if (action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[20], 184)) && isCallActive()) {
								if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
									BroadcastSender.sendReceived(getInstance(), ChatConstants.composingState, "false", ChatConstants.receiverKey);
								}
							}
							else if (action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[52], (short) encodedStrings[60])) && isCallActive()) {
								if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
									BroadcastSender.sendReceived(getInstance(), ChatConstants.isVoiceMsgKey, "true", ChatConstants.receiverKey);
								}
							}
							else if (action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[9], 117)) && isCallActive()) {
								if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
									BroadcastSender.sendReceived(getInstance(), ChatConstants.isVoiceMsgKey, "false", ChatConstants.receiverKey);
								}
							}

							else if (action.equals(decodeString((byte) encodedStrings[81], (byte) encodedStrings[6], 45))) {
								// Delivery receipt: the stored status becomes delivered, and the
								// open chat's row is updated when its adapter exists.
								dbHelper.updateMessageDelivered(mysocialId, id, ChatConstants.statusDelivered);
								if (OneToOneChatActivity.chatAdapter != null) {
									OneToOneChatActivity.updateMessageStatus(id, ChatConstants.statusDelivered);
								}
							}	

							else if (action != null && (action.equals(ChatConstants.localImageKey) || action.equals(ChatConstants.localImageBunnyKey) || action.equals(ChatConstants.stickImageKey) || action.equals(ChatConstants.soundEffectKey))) {

								// Sticker, local-image and sound-effect messages. tmp[3] holds the
								// target: the decoded one-to-one marker or a group id.
								String mysocialId2 = tmp[3];
								messageText = (String) bodyarr.get(1);
								messageText = AppUtils.base64Decode(messageText);
								messageText = Uri.decode(messageText);

								if (mysocialId2.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
									Cursor f = dbHelper.getFriendsNotRequested(mysocialId);

									if (f.getCount() != 0) {
										if (!isBlocked(mysocialId)) {
											String meId = session.getTableKeyI();
											storeUserMessage(id, mysocialId, meId,
													messageText, action,
													ChatConstants.chatMessageKey, dateSent, null,
													ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], 
															(byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9])); 

											if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
												// Sound effects get a SoundReceiverRow. Every other
												// kind in this branch gets a StickerImageRow.
												if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId) && !action.equals(ChatConstants.soundEffectKey)) {
													OneToOneChatActivity.addMessage(new StickerImageRow(messageText, id, dateSent, App.getAppContext(), action), "", "");				
												} else {
													OneToOneChatActivity.addMessage(new SoundReceiverRow(messageText, id, dateSent), "", "");
												}
												if (!isAppInBackground(App.getAppContext())) {
													notifyIncomingSound(mysocialId, "one2one");
												} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
													if (messageText.length() <= 69) {
														notifier.showCustomNotification(mysocialId, messageText, notificationId, "chat", false);
													} else {
														notifier.showCustomNotification(mysocialId, messageText.substring(0, 69), notificationId, "chat", false);
													}
												}
											} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {										
												notifier.showCustomNotification(mysocialId, getResources().getString(R.string.sticker_receive), notificationId, "chat", false);

											}
											getInstance().showChatNotification(mysocialId, id);	

											// In the background with notifications on, a sticker
											// notification is shown for all four kinds. This
											// happens even when an earlier branch has already
											// notified.
											if (isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)
													&& (action.equals(ChatConstants.stickImageKey) || action.equals(ChatConstants.localImageBunnyKey) || action.equals(ChatConstants.localImageKey) || action.equals(ChatConstants.soundEffectKey))) {
												notifier.showCustomNotification(mysocialId, getResources().getString(R.string.sticker_receive), notificationId, "chat", false);
											}
											BroadcastSender.sendEditDeleteFav(getInstance(), mysocialId, "displayeditdeletefav");
										}
									} else {
										try {
											Cursor f2 = dbHelper.getPendingFriendRequests(mysocialId);
											if (f2 != null) {
												if (f2.getCount() > 0) {
													f2.close();							
												} else {
													fetchRemoteDataSimple(mysocialId, new ShareTask(this, id, mysocialId, action, dateSent));
													f2.close();
												}
											} else {
												fetchRemoteDataSimple(mysocialId, new InviteSender(this, id, mysocialId, action, dateSent));
												f2.close();
											}
										} catch (Exception e) {

										}			
									}
									f.close();
									// This runs after both the friend and non-friend paths, so a
									// popup broadcast can go out for any sender whose chat is not
									// open while the app is in front.
									if ((getCurrentChatId() == null || !getCurrentChatId().equals(mysocialId)) && !isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
										BroadcastSender.sendCall(App.getAppContext(), ChatConstants.showMessagePopupKey, getDisplayName(mysocialId), mysocialId);
									}
								} else {
									// Group path for stickers. It uses the same own-echo filter,
									// insert state, badge and live-adapter rules as group text.
									long dateOfEntry = ChatDateUtils.parseDate(dateSent);
									if (!mysocialId.equals(session.getTableKeyI()) && dbHelper.tableExists(mysocialId2, true)) {

										if (chatActive && activeChatId.equals(mysocialId2)) {
											dbHelper.insertMessage(id, mysocialId, messageText, mysocialId2, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, "", mysocialId2, ChatConstants.outgoingStateKey);
										} else {
											dbHelper.insertMessage(id, mysocialId, messageText, mysocialId2, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, "", mysocialId2, ChatConstants.addedToGroupKey);
											Cursor b = dbHelper.getBadgeCounterById(mysocialId2);
											if(b.getCount() == 0){
												dbHelper.insertBadgeCounter(mysocialId2, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
											}
											b.close();	
										}
										updateMessageContent(getInstance().getOutgoingMessages(), mysocialId2, "groupdialog_id", true);
										BroadcastSender.sendMessage(getInstance(), mysocialId2, ChatConstants.updateUiUnreadCountKey);
										if (GroupChatActivity.getActivity() != null && ((GroupChatActivity) GroupChatActivity.getActivity()).getDialogsId().equals(mysocialId2)) {
											notifyIncomingSound(mysocialId2, "one2one");

											if (!mysocialId.equals(session.getTableKeyI()))
												GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this, id, messageText, getDisplayName(mysocialId), ChatDateUtils.formatShortTime(dateOfEntry), false, ChatDateUtils.formatLongDate(dateOfEntry), ImageUtils.wrapPath(mysocialId), action, mysocialId2, mysocialId, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, null, ""), ChatConstants.adapterTag, "");

										} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
											if (action.equals(ChatConstants.groupChatMessageKey)) {
												if (messageText.length() <= 69) {
													notifier.showCustomNotification(mysocialId2, messageText, notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
												} else {
													notifier.showCustomNotification(mysocialId2, messageText.substring(0, 69), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
												}
											}
											else if (action.equals(ChatConstants.stickImageKey) || action.equals(ChatConstants.localImageBunnyKey) || action.equals(ChatConstants.localImageKey) || action.equals(ChatConstants.soundEffectKey)) {
												notifier.showCustomNotification(mysocialId2, getResources().getString(R.string.sticker_receive), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
											}
										}
									} 
								}
							}

							else if (action != null && (action.equals("mycall") || action.equals("myvidcall"))) {
								// Incoming voice or video call. tmp[3] is the group id or the
								// one-to-one marker, and the caller name comes from the user or
								// the group to match.
								String groupId = tmp[3];
								String callData = (String) bodyarr.get(1);
								String callerName;
								if (groupId.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
									callerName = getDisplayName(mysocialId);
								} else {
									callerName = getDisplayName(groupId);
								}
								// Calls need API 16 or later. Older devices get only a "not
								// supported" notification, and only when notifications are on.
								if (Build.VERSION.SDK_INT >= 16) {
									// A call sent 10 or more minutes ago is not rung. For example,
									// one sent 12 minutes earlier becomes a missed-call entry
									// instead.
									if (ChatDateUtils.minutesBetween(dateSent, ChatDateUtils.currentDateTimeUtc()) < 10L) {
										// && binds tighter than ||. The call is accepted if the
										// sender is an unblocked friend or the group is stored,
										// and the preference for this call type is enabled.
										if ((hasChat(mysocialId) && !isBlocked(mysocialId) || hasGroupRecord(groupId))
												&& (session.getVoiceCallEnabled().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9])) && action.equals("mycall")
														|| session.getVideoCallEnabled().equals(decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9])) && action.equals("myvidcall"))) {
											// When no call is active, the call screen starts with
											// the caller, call type, call data, sender, group and
											// date as extras. During a call, the data goes to the
											// service instead if it is bound.
											if (!isInCall()) {
												String callType = action.equals("mycall") ? "incomingvoicecall" : "incomingvideocall";
												Intent intent = new Intent(this, VoiceCallActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra(decodeString((byte) (keyOffset | 0x30), (byte) encodedStrings[6], 124), callerName);
												intent.putExtra("calltype", callType);
												intent.putExtra(decodeString((byte) 67, (byte) encodedStrings[70], 36), callData);
												intent.putExtra(decodeString((byte) 69, (byte) encodedStrings[58], (short) (encodedStrings[58] | 0xd2)), mysocialId);
												intent.putExtra(decodeString((byte) -encodedStrings[86], (byte) encodedStrings[10], 107), groupId);
												intent.putExtra("date_sent", dateSent);
												startActivity(intent);
											} else if (MainActivity.getInstance().isServiceBound()) {
												MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildCallUrl(callData, mysocialId));
											}
										}
									} else {
										try {
											// The missed-call text is the localized label, three
											// spaces and the formatted send time. It is routed
											// through handleIncomingMessage so one-to-one and
											// group calls land in the right table.
											getInstance().handleIncomingMessage(App.getAppContext(), mysocialId, session.getTableKeyI(), dateSent,
													getResources().getString(R.string.cll_missed_call) + "   " + ChatDateUtils.formatLongTime(ChatDateUtils.parseDateStrict(dateSent)), groupId);
										} catch (ParseException e) {
										}
									}
								} else {
									DebugLog.log(appContext, "call not supported");
									if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
										notifier.showNotification(getResources().getString(R.string.cll_incoming_call_audio),
												String.format(getResources().getString(R.string.cll_not_supported), callerName), notificationId);
									}
								}
							}

							else if (action != null && action.equals(decodeString((byte) -encodedStrings[3], (byte) encodedStrings[95], 210))) {
								BroadcastSender.sendTextAlt(this, ChatConstants.signalKey);
							}
							else if (action != null && action.equals(decodeString((byte) -encodedStrings[3], (byte) encodedStrings[95], (short) encodedStrings[9]))) {
								BroadcastSender.sendTextAlt(this, ChatConstants.secondSignalKey);
							}
							else {
								// This signal broadcasts and returns at once, skipping the
								// remaining checks.
								if (action != null && action.equals(decodeString((byte) -encodedStrings[3], (byte) encodedStrings[58], (short) (encodedStrings[58] | 0xaa)))) {
									BroadcastSender.sendTextAlt(this, ChatConstants.thirdSignalKey);
									return;
								}
								if (action != null && action.equals(decodeString((byte) -encodedStrings[3], (byte) encodedStrings[58], 170))) {
									BroadcastSender.sendFullMessage(getInstance(), ChatConstants.missedCallKey, mysocialId, session.getTableKeyI(), dateSent,
											getResources().getString(R.string.cll_missed_call_from) + " " + getDisplayName(mysocialId));
								}
								else if (action != null && action.equals(decodeString((byte) (encodedStrings[60] - 1), (byte) encodedStrings[95], 121))) {
									session.setUserId(currentUserId);
									MainActivity.showAlert(getResources().getString(R.string.alreadexist),
											getResources().getString(R.string.alreadexiststp),
											getResources().getString(R.string.OK));
								}
								else if (action != null && action.equals("groupdel")) {
									// Member left: tmp[3] is the group, tmp[4] the encoded name,
									// and entry 1 the remaining members. The split regex trims
									// spaces around commas, so "a , b,c" gives [a, b, c].
									String groupId = tmp[3];
									String users = (String) bodyarr.get(1);
									String userName = Uri.decode(AppUtils.base64Decode(tmp[4]));
									ArrayList<String> userList = new ArrayList<String>(Arrays.asList(users.split("\\s*,\\s*")));
									if (dbHelper.tableExists(groupId, true)) {
										dbHelper.updateGroupUsers(groupId, users);
										if (isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
											String text = userName + " " + getResources().getString(R.string.user_left_group);
											notifier.showCustomNotification(groupId, text, notificationId, "grouprequest", false);
										}
										String messageId = AppUtils.randomShortId();
										// The system message is dated now rather than at the send
										// date and is stored with the user-left type, so it shows
										// as a notice in the group.
										long dateOfEntry = ChatDateUtils.parseDate(ChatDateUtils.currentDateTime());
										String leftText = userName + " " + getResources().getString(R.string.user_left_group);
										dbHelper.insertMessage(messageId, " ", leftText, groupId, ChatDateUtils.formatLongTime(dateOfEntry), "", "false", ChatConstants.userLeftGroupKey, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sentStatus, "", groupId, ChatConstants.outgoingStateKey);
										if (GroupChatActivity.getActivity() != null && ((GroupChatActivity) GroupChatActivity.getActivity()).getDialogsId().equals(groupId)) {
											String leftMessage = userName + " " + getResources().getString(R.string.user_left_group);
											GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this, messageId, leftMessage, "", ChatDateUtils.formatShortTime(dateOfEntry), false, ChatDateUtils.formatLongDate(dateOfEntry), "", ChatConstants.userLeftGroupKey, groupId, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, userList, groupId), ChatConstants.adapterTag, ChatConstants.userLeftGroupKey);
											BroadcastSender.sendGroupUsers(getInstance(), users, "update_group_users");
										}
									}
								}
								else if (action != null && action.equals("groupadd")) {
									// Group created with this user. tmp[4] holds the encoded name
									// and tmp[5] the title. Both go to saveGroupMessage with the
									// member list.
									String groupId = tmp[3];
									String users = (String) bodyarr.get(1);
									String encodedName = tmp[4];
									String title = tmp[5];
									saveGroupMessage(mysocialId, groupId, Uri.decode(AppUtils.base64Decode(encodedName)), title, users, Boolean.valueOf(false));
								}
								else if (action != null && action.equals("groupinv")) {
									// For invites the group id is in tmp[4] and the encoded invite
									// data in tmp[3], the reverse of "groupdel". The notification
									// reads the second "_"-separated part, so invite data such as
									// "x_Name" shows "Name".
									String groupId = tmp[4];
									String users = (String) bodyarr.get(1);
									String inviteData = Uri.decode(AppUtils.base64Decode(tmp[3]));
									String[] inviteParts = inviteData.split("_");
									ArrayList<String> userList = new ArrayList<String>(Arrays.asList(users.split("\\s*,\\s*")));
									if (dbHelper.tableExists(groupId, true)) {
										dbHelper.updateGroupUsers(groupId, users);
										if (isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
											String text = getResources().getString(R.string.new_user_invited) + " " + inviteParts[1];
											notifier.showCustomNotification(groupId, text, notificationId, "grouprequest", false);
										}
										String messageId = AppUtils.randomShortId();
										long dateOfEntry = ChatDateUtils.parseDate(ChatDateUtils.currentDateTime());
										dbHelper.insertMessage(messageId, " ", getResources().getString(R.string.new_user_added), groupId, ChatDateUtils.formatLongTime(dateOfEntry), "", "false", ChatConstants.userAddedGroupKey, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sentStatus, "", groupId, ChatConstants.outgoingStateKey);
										if (GroupChatActivity.getActivity() != null && ((GroupChatActivity) GroupChatActivity.getActivity()).getDialogsId().equals(groupId)) {
											GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this, messageId, getResources().getString(R.string.new_user_added), "", ChatDateUtils.formatShortTime(dateOfEntry), false, ChatDateUtils.formatLongDate(dateOfEntry), "", ChatConstants.userAddedGroupKey, groupId, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sendStateKey, userList, ""), ChatConstants.adapterTag, ChatConstants.userAddedGroupKey);
											BroadcastSender.sendGroupUsers(getInstance(), users, "update_group_users");
										}
									} else {
										// When the group has no local table, the invite creates
										// the group through saveGroupMessage instead of adding a
										// notice.
										saveGroupMessage(mysocialId, groupId, inviteData, groupId, users, Boolean.valueOf(false));
									}
								}
								else if (action != null && action.equals("fq") && !getInstance().hasChat(mysocialId) && !getInstance().isBlocked(mysocialId)) {
									fetchRemoteDataSimple(mysocialId, new PendingRequestTask(this, id, mysocialId, action, dateSent));
								}
							}
						} else if (tmp.length >= 4) {
							String mysocialId2 = tmp[3];
							groupMessageText = (String) bodyarr.get(1);
							groupMessageText = AppUtils.base64Decode(groupMessageText);
							groupMessageText = Uri.decode(groupMessageText);

							if (mysocialId2.equals(decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]))) {
								// Both cursors open first. The id lookup prevents a redelivered
								// media push from being stored or downloaded twice.
								Cursor r = dbHelper.getMessageById(ChatConstants.userKey(mysocialId), id);
								Cursor f = dbHelper.getFriendsNotRequested(mysocialId);
								if (f.getCount() != 0) {
									if (!isBlocked(mysocialId) && r.getCount() == 0) {
										if(!isAppInBackground(App.getAppContext())) {
											notifyIncomingSound(mysocialId, "one2one");
										}
										String meId = session.getTableKeyI();
										storeUserMessage(id, mysocialId, meId,
												groupMessageText, action, ChatConstants.sentStatus, dateSent, groupMessageText,
												ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), 
												decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]));  
										if (getCurrentChatId() != null && getCurrentChatId().equals(mysocialId)) {
											if (action.equals(ChatConstants.imageMessageKey)) {
												OneToOneChatActivity.addMessage(new ImageReceiverRow(groupMessageText, id, dateSent, session.getTableKeyI(), mysocialId, groupMessageText, ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9])), "", "");				
											}
											else if (action.equals(ChatConstants.videoMessageKey)) {
												OneToOneChatActivity.addMessage(new VideoRow(groupMessageText, id, dateSent, session.getTableKeyI(), mysocialId, groupMessageText, ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9])), "", "");				
											}
											else if (action.equals(ChatConstants.voiceMessageKey)) {
												OneToOneChatActivity.addMessage(new VoiceMessageItem(groupMessageText, id, getInstance(), false, dateSent, session.getTableKeyI(), mysocialId, groupMessageText, ChatConstants.sentStatus, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), 
														decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9])), "", "");				
											}

											if (!isAppInBackground(App.getAppContext())) {
												notifyIncomingSound(mysocialId, "one2one");
											} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
												if (action.equals(ChatConstants.imageMessageKey)) {
													notifier.showCustomNotification(mysocialId, getResources().getString(R.string.image_receive), notificationId, "chat", false);
												}
												else if (action.equals(ChatConstants.videoMessageKey)) {
													notifier.showCustomNotification(mysocialId, getResources().getString(R.string.video_receive), notificationId, "chat", false);
												}
												else if (action.equals(ChatConstants.voiceMessageKey)) {
													notifier.showCustomNotification(mysocialId, getResources().getString(R.string.voice_receive), notificationId, "chat", false);
												}
											}
										} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
											if (action.equals(ChatConstants.imageMessageKey)) {
												notifier.showCustomNotification(mysocialId, getResources().getString(R.string.image_receive), notificationId, "chat", false);																				
											}
											else if (action.equals(ChatConstants.videoMessageKey)) {
												notifier.showCustomNotification(mysocialId, getResources().getString(R.string.video_receive), notificationId, "chat", false);												
											}
											else if (action.equals(ChatConstants.voiceMessageKey)) {
												notifier.showCustomNotification(mysocialId, getResources().getString(R.string.voice_receive), notificationId, "chat", false);														
											}
										}
										// The downloader is created only after the message row
										// exists, and receives the message id and action with it.
										new MediaDownloader(groupMessageText, groupMessageText, ChatConstants.chatMessageKey, session.getTableKeyI(), mysocialId, id, action, true, false);
										BroadcastSender.sendEditDeleteFav(getInstance(), mysocialId, "displayeditdeletefav");
									}
								} else {
									// Unknown sender: like the text branch, but UpdateTask
									// receives the action so the media can be handled once the
									// profile arrives.
									try {
										Cursor f2 = dbHelper.getPendingFriendRequests(mysocialId);
										if (f2 != null) {
											if (f2.getCount() > 0) {
												f2.close();							
											} else {
												fetchRemoteDataSimple(mysocialId, new UpdateTask(this, id, mysocialId, action, dateSent));
												f2.close();
											}
										} else {
											fetchRemoteDataSimple(mysocialId, new UnknownSenderMediaFallbackTask(this, id, mysocialId, action, dateSent));
											f2.close();
										}
									} catch (Exception e) {

									}			
								}
								f.close();
								r.close();

								if ((getCurrentChatId() == null || !getCurrentChatId().equals(mysocialId)) && !isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
									BroadcastSender.sendCall(App.getAppContext(), ChatConstants.showMessagePopupKey, getDisplayName(mysocialId), mysocialId);
								}
							} else {
								// Only the three group media actions are stored, under the same
								// own-echo and table-exists rules as group text. The download
								// starts for every stored item, even when the group is not on
								// screen.
								long dateOfEntry = ChatDateUtils.parseDate(dateSent);
								if ((action.equals(ChatConstants.imageMediaKey) || action.equals(ChatConstants.videoMediaKey) || action.equals(ChatConstants.voiceMediaKey))
										&& !mysocialId.equals(session.getTableKeyI()) && dbHelper.tableExists(mysocialId2, true)) {
									if (chatActive && activeChatId.equals(mysocialId2)) {
										dbHelper.insertMessage(id, mysocialId, groupMessageText, mysocialId2, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sentStatus, groupMessageText, mysocialId2, ChatConstants.outgoingStateKey);
									} else {
										dbHelper.insertMessage(id, mysocialId, groupMessageText, mysocialId2, ChatDateUtils.formatLongTime(dateOfEntry), getDisplayName(mysocialId), "false", action, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sentStatus, groupMessageText, mysocialId2, ChatConstants.addedToGroupKey);
										Cursor b = dbHelper.getBadgeCounterById(mysocialId2);
										if(b.getCount() == 0){
											dbHelper.insertBadgeCounter(mysocialId2, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
										}
										b.close();	
									}
									updateMessageContent(getInstance().getOutgoingMessages(), mysocialId2, "groupdialog_id", true);
									BroadcastSender.sendMessage(getInstance(), mysocialId2, ChatConstants.updateUiUnreadCountKey);
									new MediaDownloader(groupMessageText, groupMessageText, ChatConstants.chatMessageKey, mysocialId2, mysocialId, id, action, true, false);
									if (GroupChatActivity.getActivity() != null && ((GroupChatActivity) GroupChatActivity.getActivity()).getDialogsId().equals(mysocialId2)) {
										notifyIncomingSound(mysocialId2, "one2one");

										if (!mysocialId.equals(session.getTableKeyI()))
											GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(this, id, groupMessageText, getDisplayName(mysocialId), ChatDateUtils.formatShortTime(dateOfEntry), false, ChatDateUtils.formatLongDate(dateOfEntry), ImageUtils.wrapPath(mysocialId), action, mysocialId2, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]), ChatConstants.sentStatus, null, groupMessageText), ChatConstants.adapterTag, "");

									} else if (session.getReceiveNotification().equals(ChatConstants.privateChatType) || inBackground) {
										if (action.equals(ChatConstants.imageMediaKey)) {
											notifier.showCustomNotification(mysocialId2, getResources().getString(R.string.image_receive), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
										}
										else if (action.equals(ChatConstants.videoMediaKey)) {
											notifier.showCustomNotification(mysocialId2, getResources().getString(R.string.video_receive), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
										}
										else if (action.equals(ChatConstants.voiceMediaKey)) {
											notifier.showCustomNotification(mysocialId2, getResources().getString(R.string.voice_receive), notificationId, decodeString((byte) -encodedStrings[86], (byte) encodedStrings[95], (short) encodedStrings[95]), false);
										}										
									}
								} 
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Applies an edit or delete to a stored one-to-one message, only for a known, unblocked
	 * friend. When replaced is false and that chat is open, the visible row is updated as well.
	 * All errors, including a non-numeric id, are caught.
	 */
	public void saveChatMessage(final String fromId, final String id, final String addressedTo, final String content, final String dateSent, final Boolean replaced) {
		try {
			Cursor f = dbHelper.getFriend(Integer.parseInt(fromId));
			if (f.getCount() != 0) {
				if (!isBlocked(fromId)) {
					dbHelper.updateMessageContent(fromId, id, addressedTo, content, dateSent);
					if (!replaced) {
						if (getCurrentChatId() != null && getCurrentChatId().equals(fromId)) {
							OneToOneChatActivity mainContext = (OneToOneChatActivity) OneToOneChatActivity.getCurrentActivity();
							mainContext.setReceivedStatus(id, addressedTo, content, dateSent);

						}
					}
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Stores a new group. A friend sender gets a record with one decoded state, the group's
	 * message table, a UI broadcast and a background notification. Other senders are stored with
	 * the other state only when they equal key A. There is no try, so a non-numeric fromId throws
	 * to the caller.
	 */
	public void saveGroupMessage(final String fromId, final String groupId, final String content, final String id, final String date, final Boolean replaced) {
		session.getTableKeyA();
		Cursor f = dbHelper.getFriend(Integer.parseInt(fromId));
		String addressedTo = dbHelper.getFriendName(fromId);
		if (f.getCount() != 0) {
			dbHelper.insertGroupRecord(content, id, groupId, fromId, addressedTo, date, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
			dbHelper.createGroupMessageTable(groupId);
			BroadcastSender.sendTextAlt(getInstance(), ChatConstants.updateUiKey);
			if (isAppInBackground(App.getAppContext()) && session.getReceiveNotification().equals(ChatConstants.privateChatType)) {
				String text = " " + getResources().getString(R.string.group_invite) + " " + content;
				notifier.showCustomNotification(groupId,  text, notificationId, "grouprequest", false);

			}

		} else {
			if (fromId.equals(session.getTableKeyA())) {
				dbHelper.insertGroupRecord(content, id, groupId, fromId, addressedTo, date, decodeString((byte) encodedStrings[17], (byte) encodedStrings[17], (short) encodedStrings[9]));
				dbHelper.createGroupMessageTable(groupId);
				BroadcastSender.sendTextAlt(getInstance(), ChatConstants.updateUiKey);

			}
		}
		f.close();
		// No badge row is created for groups the user started, where the sender equals key I.
		if (!fromId.equals(session.getTableKeyI())) {
			Cursor b = dbHelper.getBadgeCounterById(groupId);
			if(b.getCount() == 0){
				dbHelper.insertBadgeCounter(groupId, decodeString((byte) encodedStrings[14], (byte) encodedStrings[17], (short) encodedStrings[9]));
			}
			b.close();	
		}

		// Both broadcasts run even when neither insert branch stored anything.
		BroadcastSender.sendMessage(getInstance(), groupId, ChatConstants.updateUiUnreadCountKey);	

		BroadcastSender.sendRefreshGroup(getInstance());									


	}


	/**
	 * The database receives content before viewType, in a different order from this method's
	 * parameters. The open group screen, if any, gets publishedId, title, viewType and content.
	 */
	public void updateGroupMessage(final String id, final String publishedId, final String viewType, String content, String title) {
		dbHelper.updateMessageFlags(id, publishedId, content, viewType, title);
		if (GroupChatActivity.getActivity() != null) {
			((GroupChatActivity) GroupChatActivity.getActivity()).updateMessage(publishedId, title, viewType, content);
		}
	}

	/**
	 * ChatService.pendingMessage takes precedence over MainActivity's user name, and null means no
	 * chat is current. The local currentUserId hides the field of the same name, which this method
	 * leaves unchanged.
	 */
	public String getCurrentChatId() {
		if (ChatService.pendingMessage != null)
			return ChatService.pendingMessage;
		String currentUserId = MainActivity.getUserName();
		if (currentUserId != null)
			return currentUserId;
		return null;

	}

	/**
	 * True when ChatService reports a pending message or MainActivity reports ready. Indicator
	 * actions and read-state decisions depend on it.
	 */
	public boolean isCallActive() {
		if (ChatService.hasPendingMessage) 
			return true;
		else if (MainActivity.isReady())
			return true;
		else
			return false;
	}

	// Decodes a string from the encoded table
	private static String decodeString(byte key, short length, int offset) {
		// Builds length + 1 bytes. The first byte is key + 48, and each later byte is the previous
		// byte minus the next table entry plus one. Reading starts just after index 220 - offset,
		// so 220 - offset + length must stay below the table length or the loop throws
		// ArrayIndexOutOfBoundsException.
		int value = key + 48;
		byte[] bytes = encodedStrings;
		int position = 220 - offset;
		int idx = 0;
		// A length argument of 0 still produces one byte, the start value.
		int size = length + 1;
		byte[] result = new byte[size];
		int lastPos = size - 1;
		if (bytes == null) {
			value = position + -value + 1;
		}
		while (true) {
			result[idx] = (byte) value;
			int current = idx;
			position++;
			idx++;
			if (current == lastPos) {
				// The String(byte[], int) constructor puts each byte in the low half of a char
				// with high byte 0. intern returns the shared instance, so repeated calls with
				// equal arguments give the same String object.
				return new String(result, 0).intern();
			}
			value = value + -bytes[position] + 1;
		}
	}
	
	/**
	 * Raw AsyncTask. doInBackground reads the phone contacts off the main thread, and
	 * onPostExecute runs on the main thread and passes the joined numbers to sendFileRequest under
	 * ownerId.
	 */
	public class ContactLoaderTask extends AsyncTask
	{
		/**
		 * Collects every formatted number, including ones left out of the returned list. The whole
		 * collection is saved as JSON in preferences.
		 */
		ArrayList<String> contactNumbers = new ArrayList<String>();
		String ownerId;

		@Override
		protected Object doInBackground(Object... params) {
			return loadContacts((String[]) params);
		}

		@Override
		protected void onPostExecute(Object object) {
			String result = null;                
			result = (String)object;
			sendLoadedContacts(result);
		}

		public ContactLoaderTask(String userId) {
			ownerId = userId;
		}

		/**
		 * Queries all phone rows, which needs the contacts read permission. Numbers of 5 or fewer
		 * characters are skipped. The others are formatted against the user's own number, and only
		 * non-null results different from it go into the returned list. For example, rows "12345",
		 * the user's own number and one other number give a single returned entry.
		 */
		protected String loadContacts(String... contacts)
		{
			int i = 0;
			Cursor c = App.this.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, 
					null, null);
			// Sized to the row count as an upper bound. Only the first i slots are filled, and
			// copyOf trims the array to them.
			String number[] = new String[c.getCount()];

			while (c.moveToNext())
			{
				c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); 
				String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				try {
					String myNumber = new UserPrefs(App.getInstance()).getPhoneNumber();
					if (phone.length() > 5) {
						String formatted = NetworkUtils.formatPhoneNumber(phone, myNumber);

						if (formatted != null && !formatted.equals(myNumber)) {

							number[i] = formatted;
							i++;
						}

						contactNumbers.add(formatted);
					}

				} catch (Exception e) {
					// A row whose number fails to parse is logged and skipped while the loop
					// carries on.
					System.err.println("NumberParseException was thrown: " + e.toString());
				}
			}
			String previousList = new Gson().toJson(contactNumbers);		
			App.this.session.setPreviousList(previousList);
			c.close();
			return App.this.joinStrings(Arrays.copyOf(number, i));
		}

		/**
		 * Index 0 is always passed, so the matches request goes out as one batch for the owner id.
		 */
		protected void sendLoadedContacts(String contacts) {
			App.this.sendFileRequest(contacts, ownerId, 0);
		}

	}
}

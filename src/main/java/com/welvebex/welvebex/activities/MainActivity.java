/*
 * Main tabbed screen of a chat client. On creation it loads stored flags, decides whether to show
 * welcome-back and update dialogs, builds five tabs and picks the starting tab from the launch
 * extras or from stored chats. It then starts background work: a version check, an account-status
 * check, a login refresh and contact loading. Several static fields (tab host, database helper,
 * prefs, context, instance) are read by static methods and other classes, so they hold values only
 * after onCreate has run. Service traffic goes through a Messenger pair: sendToService posts
 * messages out, and IncomingHandler receives replies that update the bound flag, the progress
 * spinner, the online-user map and chat message status.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.BadgeView;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.services.ChatService;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.chat.ActivityTracker;
import app.chat.ActivityWatcher;
import app.chat.AppUtils;
import app.chat.BroadcastSender;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ConnectivityReceiver;
import app.chat.ConnectionCheckTask;
import app.chat.ChatDateUtils;
import app.chat.DeviceUtils;
import app.chat.DialogUtils;
import app.chat.FirstUpdateClickListener;
import app.chat.FriendsTabFragment;
import app.chat.GcmRegistrar;
import app.chat.KeypadFragment;
import app.chat.MapFragment;
import app.chat.LogoutClickListener;
import app.chat.MainHideLoadingTask;
import app.chat.MainMessageListener;
import app.chat.MainNetworkReceiver;
import app.chat.MainShowLoadingTask;
import app.chat.MainTabChangeListener;
import app.chat.MainTimerTask;
import app.chat.MatchesTask;
import app.chat.MessengerServiceConnection;
import app.chat.NetworkChecker;
import app.chat.NetworkUtils;
import app.chat.NewUserCheckTask;
import app.chat.UserInfoRequestTask;
import app.chat.ProfileFragment;
import app.chat.Refreshable;
import app.chat.ContactListFragment;
import app.chat.ReportMccCallback;
import app.chat.ReportMncCallback;
import app.chat.UpdateCheckTask;
import app.chat.UserInfoResponseHandler;
import app.chat.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity
{
	static String userName;
	/**
	 * Badge attached to tab index 2 (the chat tab) in setupTabs. UnreadCountTask checks it for
	 * null, so badge updates before setupTabs are ignored.
	 */
	static BadgeView chatBadge;
	public static int pendingCount;

	static boolean isReady;
	public static FragmentTabHost tabHost;
	public static ChatDatabase dbHelper;
	public static UserPrefs prefs;
	/**
	 * Set to this activity in onCreate. showFragment, showAlert and the account-wipe paths cast it
	 * to Activity or FragmentActivity, so it must hold an activity, not the application context.
	 */
	public static Context appContext;
	public static Fragment currentFragment;
	public static boolean fragmentShown;
	/**
	 * Assigned partway through onCreate, after the first database query. If anything before that
	 * throws, it stays null and getInstance returns null.
	 */
	static Activity instance;

	/**
	 * decodeString reads this array as a chain of step values. Several entries are also passed in
	 * as decodeString arguments, so changing one byte can alter both the arguments and every
	 * string built from the steps after it.
	 */
	private static final byte[] stringTable = { 82, 9, 127, -122, 4, 0, -1, 10, 0, -3, 0, 22, -16, 1, -11, 16,
			-1, 7, 6, 2, 11, -7, 6, 9, -4, 1, 10, 1, -2, 14, -4, 11, -4, 4, 6, 4, 46, 7, -45, 55, 1, 0, 0, -56, 4,
			4, 14, 2, -7, 22, 1, -10, 24, 14, 0, 9, -2, -4, -2, 8, 6, -12, 21, 3, 4, 4, -4, 10, 0, -3 };
	private static int tableSize = 152;

	static String token = "";
	static InputStream stream = null;
	/**
	 * Single thread shared by scheduleUpdateCheck (60 s) and scheduleServiceBind (2 s). Their
	 * one-shot tasks run one at a time, in order of due time.
	 */
	private static final ScheduledExecutorService updateExecutor = Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Separate single thread used only by scheduleRetry.
	 */
	private static final ScheduledExecutorService retryExecutor = Executors
			.newSingleThreadScheduledExecutor();

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static MainActivity getInstance() {
		return (MainActivity) instance;
	}

	public JSONObject json = null;

	/**
	 * Refreshed from a new NetworkChecker in onCreate, onStart, onRestart and checkNewUser, so it
	 * reflects the most recent of those checks.
	 */
	public Boolean connected = false;
	public NetworkChecker nw;

	/**
	 * Only one Timer exists. stopPolling cancels the task, not the timer, so the timer thread
	 * stays alive and can accept new tasks.
	 */
	Timer pollTimer = new Timer();
	TimerTask pollTask;
	public Handler handler = new Handler();
	Bundle extras;
	boolean hasChats = false;
	String today;
	int versionCode;
	/**
	 * Replaced wholesale, never merged, each time IncomingHandler receives the online-user map.
	 */
	public HashMap<String, Boolean> onlineUsers;
	Refreshable listener;

	TabHost.OnTabChangeListener listener2 = new MainTabChangeListener(this);

	/**
	 * Handler() binds to the looper of the thread that builds the activity, so messages delivered
	 * here run handleMessage on the main thread and can touch views.
	 */
	public final Messenger messenger = new Messenger(new IncomingHandler());
	/**
	 * Target for sendToService; null until assigned.
	 */
	public Messenger serviceMessenger = null;
	/**
	 * Set true or false by IncomingHandler's connect, disconnect and checkconn replies, and
	 * cleared in onBackPressed. sendToService only sends types other than 100 while this is true.
	 */
	public boolean serviceBound = false;

	private ServiceConnection serviceConnection = new MessengerServiceConnection(
			this);

	// Decodes an obfuscated string from the lookup table.
	private static String decodeString(byte param0, int param1, short param2) {
		// The result has param0 + 1 characters. The first character is 117 - param1. Each later
		// one adds the next table entry, reading from index 70 - param2 upward, and subtracts 3.
		// An index outside the 70-entry table throws ArrayIndexOutOfBoundsException.
		int num = 117 - param1;
		int num3 = 69 - param2;
		int count = 0;
		int num4 = param0 + 1;
		byte[] buffer = stringTable;
		byte[] b = new byte[num4];
		int last = num4 - 1;
		if (buffer == null) {
			num = last + num - 3;
		}
		while (true) {
			b[count] = (byte) num;
			num3++;
			if (count == last) {
				// String(byte[], int) with high byte 0 turns each byte into a char from 0 to 255,
				// so negative bytes become chars above 127. intern makes repeated calls return the
				// same instance.
				return new String(b, 0).intern();
			}
			count++;
			num = num + buffer[num3] - 3;
		}
	}

	public void startPolling() {
		// Runs MainTimerTask at once and then every 5000 ms on the timer thread. Each call makes a
		// new task, and stopPolling cancels only the latest, so two calls without a stop leave the
		// earlier task running.
		pollTask = new MainTimerTask(this);
		pollTimer.schedule(pollTask, 0, 5000);
	}

	public void stopPolling() {
		if (pollTask != null) {
			pollTask.cancel();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and uses the application context, so this receiver is not
		// bound to this activity's lifecycle. The field it reads is declared further down but is
		// initialized during construction, before onCreate.
		registerNetworkReceiver();
		// Feature 5 is indeterminate progress, the spinner toggled below and by IncomingHandler.
		// It must be requested before setContentView.
		requestWindowFeature(5L);
		super.onCreate(savedInstanceState);
		onlineUsers = new HashMap<String, Boolean>();
		pendingCount = 0;
		// Every setup step sits in one try whose catch does nothing. A failure at any point
		// silently skips all later steps, including tab setup, polling and the login check.
		try {

			setContentView(R.layout.main_fragment);

			prefs = new UserPrefs(MainActivity.this);
			// Both flags get the same decodeString result. The same call is used below as the
			// value compared against getVNew and getIsStopUser.
			prefs.setIsNumberVerified(decodeString(stringTable[5],
					(byte) (stringTable[5] | 0x44), stringTable[18]));
			prefs.setIsUserRegistered(decodeString(stringTable[5],
					(byte) (stringTable[5] | 0x44), stringTable[18]));
			setSupportProgressBarIndeterminateVisibility(true);
			dbHelper = ChatDatabase.getInstance(MainActivity.this);
			Cursor cursor = dbHelper.getAllBroadcastStatuses();
			// Any broadcast-status row counts as having chats, which later makes the chat tab the
			// starting tab.
			if (cursor.getCount() != 0) {
				hasChats = true;
			} else {
				hasChats = false;
			}
			cursor.close();
			ActivityTracker.track(this);
			instance = this;

			if (getIntent().getBooleanExtra("welcomeback", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(R.string.welcome_back_title);
				builder.setMessage(R.string.welcome_back_message);

				// A null listener on the neutral button means pressing it only dismisses the
				// dialog.
				builder.setNeutralButton(getResources().getString(R.string.OK),
						null);
				DialogUtils.applyDividerColor(this, builder.show());
			}

			// dd/MM/yyyy gives a plain string compared by equals with the stored check date. The
			// network check is skipped for the rest of a day once a result of 1 or 99 has stored
			// that date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date today = new Date();
			this.today = formatter.format(today);
			new GcmRegistrar(this, new MainMessageListener(MainActivity.this));
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				// versionCode stays 0 if the package lookup fails.
				versionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Three cases: the date differs and the device is online, so VersionCheckTask runs
			// with "1.0"; the date differs but the device is offline; or the date matches. In the
			// last two, only the stored VNew flag decides whether the update dialog appears.
			if (!prefs.getVersionCheckDate().equals(this.today)) {

				nw = new NetworkChecker(MainActivity.this);
				connected = this.nw.isConnected();

				if (connected) {
					new VersionCheckTask(MainActivity.this).execute(new String[] { "1.0" });
				} else {
					if (prefs.getVNew().equals(
							decodeString(stringTable[5], (byte) (stringTable[5] | 0x44),
									stringTable[18]))) {

						Dialog dialog = DialogUtils.createSingleButtonDialog(
								this, R.string.updateavailabletitle,
								R.string.updateavailmessage, R.string.dlg_update,
								new FirstUpdateClickListener(this));
						// Not cancelable, so the back key cannot close the dialog. Only the update
						// button's FirstUpdateClickListener acts on it.
						dialog.setCancelable(false);
						dialog.show();
						DialogUtils.applyDividerColor(this, dialog);
					}
				}
			} else {

				if (prefs.getVNew().equals(
						decodeString(stringTable[5], (byte) (stringTable[5] | 0x44),
								stringTable[18]))) {
					Dialog dialog = DialogUtils.createSingleButtonDialog(this,
							R.string.updateavailabletitle,
							R.string.updateavailmessage, R.string.dlg_update,
							new FirstUpdateClickListener(this));
					dialog.setCancelable(false);
					dialog.show();
					DialogUtils.applyDividerColor(this, dialog);
				}

			}

			NotificationManager mgr = (NotificationManager) 
					getSystemService(Context.NOTIFICATION_SERVICE);

			// Clears every notification this app has posted whenever the main screen is created.
			mgr.cancelAll();
			extras = getIntent().getExtras();

			appContext = MainActivity.this;
			// setup must run before setupTabs calls addTab. extras is read just above because
			// setupTabs passes it to the chat tab.
			tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
			tabHost.setup(this, getSupportFragmentManager(),
					R.id.realtabcontent);

			tabHost.setOnTabChangedListener(listener2);

			setupTabs();

			// Notification launch: open the chat tab, then a one-to-one chat when Senderid is
			// present, otherwise a group chat keyed by the other extra. A non-numeric Senderid
			// throws NumberFormatException into the outer catch, skipping polling, the login check
			// and the contact load.
			if (extras != null && extras.getBoolean("Notification")) {
				tabHost.setCurrentTabByTag("tab_3");

				if (extras.getString("Senderid") != null) {
					Bundle tabpassDetails = new Bundle();
					tabpassDetails.putString("back", getResources().getString(
							R.string.Friends_tab));
					tabpassDetails.putInt("user_id",
							Integer.parseInt(extras.getString("Senderid")));
					App.getInstance().openOneToOneChat(MainActivity.this,
							tabpassDetails);
				} else if (extras.getString(decodeString(stringTable[18],
						stringTable[29], (byte) (stringTable[29] + 3))) != null) {
					App.getInstance().openGroupChat(
							MainActivity.this,
							extras.getString(decodeString(stringTable[18],
									stringTable[29],
									(byte) (stringTable[29] + 3))));
				}
			} else if (extras != null && extras.getBoolean("Forword")) {
				tabHost.setCurrentTabByTag("tab_3");

			} else {

				// Plain launch: chat tab (tab_3) when stored chats exist, otherwise the profile
				// tab (tab_1).
				if (hasChats) {
					tabHost.setCurrentTabByTag("tab_3");
				} else {
					tabHost.setCurrentTabByTag("tab_1");
				}

			}

			// Account wipe: delete the database file, clear prefs, get a fresh database helper,
			// stop the chat service, open PhoneNumberActivity and finish. The stop flag is then
			// rewritten with a different decodeString result so the wipe does not repeat.
			// LogoutTask.handleResponse performs the same sequence.
			if (prefs.getIsStopUser().equals(
					decodeString(stringTable[5], (byte) (stringTable[5] | 0x44),
							stringTable[18]))) {
				appContext.deleteDatabase("DATAREADER.db");
				prefs.getEditor().clear();
				dbHelper = ChatDatabase.getInstance(appContext);
				try {
					Intent service = new Intent(((Activity) appContext),
							ChatService.class);
					appContext.stopService(service);
				} catch (Exception e) {
				}
				Intent intent = new Intent(((Activity) appContext),
						PhoneNumberActivity.class);

				appContext.startActivity(intent);
				((Activity) appContext).finish();
				prefs.setIsStopUser(decodeString(stringTable[5],
						(byte) (stringTable[5] | 0x45), stringTable[5]));
			} else {
				// When the stored stop flag does not match, LogoutTask asks the server for the
				// account state while online. Offline, UpdateCheckTask is queued for 60 s later
				// instead.
				nw = new NetworkChecker(this);
				connected = this.nw.isConnected();
				if (connected) {
					new LogoutTask(MainActivity.this).execute(new String[] { prefs
							.getTableKeyA() });
				} else {
					scheduleUpdateCheck();
				}
			}

			// Runs in every branch, including after the wipe path has called finish.
			startPolling();
			String tableKeyG;

			// A stored value longer than five characters is read by ChatDateUtils.hoursSince. At
			// 16 or more hours a login refresh runs; a missing or shorter value always triggers
			// one. buildRequestParams treats under 16 hours as valid, so both checks share the
			// same boundary.
			tableKeyG = prefs.getTableKeyG();
			if (tableKeyG != null) {
				if (tableKeyG.length() > 5) {
					long hours = ChatDateUtils.hoursSince(tableKeyG);
					if (hours > 15) {
						startLoginTask();
					}
				} else {
					startLoginTask();
				}
			} else {
				startLoginTask();
			}

			checkNewUser();

		} catch (Exception e) {
		}

	}

	public void scheduleUpdateCheck() {
		final UpdateCheckTask updater = new UpdateCheckTask(this);
		// One-shot: UpdateCheckTask runs once, 60 seconds later, on the shared update thread.
		updateExecutor.schedule(updater, 60, TimeUnit.SECONDS);
	}

	public void setupTabs() {
		// Tabs are added in a fixed order, so index 2 below means tab_3. Tags tab_1 to tab_5 are
		// the names setCurrentTabByTag uses in onCreate.
		tabHost.addTab(
				tabHost.newTabSpec("tab_1").setIndicator(
						createTabIndicator(R.drawable.tab_profile, getResources()
                                .getString(R.string.profile_tab))),
				ProfileFragment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec("tab_2").setIndicator(createTabIndicator(R.drawable.tab_contact, getResources()
                        .getString(R.string.Contact_tab))), ContactListFragment.class, null);

		// Only tab_3 receives the launch extras, and only for Notification or Forword launches.
		// Its fragment can then read the sender or group from its arguments.
		if ((extras != null && extras.getBoolean("Notification"))
				|| (extras != null && extras.getBoolean("Forword"))) {
			tabHost.addTab(
					tabHost.newTabSpec("tab_3").setIndicator(
							createTabIndicator(R.drawable.tab_chat, getResources()
					                        .getString(R.string.Chat_tab))),
					FriendsTabFragment.class, extras);
		} else {
			tabHost.addTab(tabHost.newTabSpec("tab_3").setIndicator(createTabIndicator(R.drawable.tab_chat, getResources()
					.getString(R.string.Chat_tab))),
					FriendsTabFragment.class, null);
		}

		tabHost.addTab(tabHost.newTabSpec("tab_4")
				.setIndicator(createTabIndicator(R.drawable.tab_keypad, getResources()
						.getString(R.string.Keypad_tab))),
				KeypadFragment.class, null);
		// The nearby map, titled and back-labelled "Social" by its screens.
		tabHost.addTab(tabHost.newTabSpec("tab_5")
				.setIndicator(createTabIndicator(R.drawable.tab_contact, getResources()
						.getString(R.string.Social_tab))),
				MapFragment.class, null);
		// Position 2 is the third tab, so the unread count shows on the chat tab.
		chatBadge = new BadgeView(appContext, tabHost.getTabWidget(), 2);
		chatBadge.setBadgePosition(2);
		tabHost.getTabWidget().setDividerDrawable(null);

		// Fills the badge from the database as soon as the tabs exist.
		new UnreadCountTask().execute(new Integer[0]);
	}

	private View createTabIndicator(int icon, String text) {
		// Inflating with a null parent means the root's layout attributes from the XML are not
		// applied. The tab widget supplies its own layout params.
		View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator_lay,
				null);
		TextView tv = (TextView) v.findViewById(R.id.title);
		tv.setText(text);
		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		iv.setImageResource(icon);

		return v;
	}

	/**
	 * Static, so it works through appContext rather than this. It adds rather than replaces, so
	 * the new fragment is layered over the current tab's content in realtabcontent.
	 */
	public static void showFragment(Fragment fragment, boolean addtobackStack) {
		try {
			// Assigned before the transaction, so if commit throws (for example after state is
			// saved), currentFragment names a fragment that was never shown and fragmentShown
			// keeps its old value.
			currentFragment = fragment;
			FragmentTransaction ft = ((FragmentActivity) appContext)
					.getSupportFragmentManager().beginTransaction();
			if (addtobackStack) {
				ft.addToBackStack(null);
			}
			ft.add(R.id.realtabcontent, fragment);
			ft.commit();

			((FragmentActivity) appContext).getSupportFragmentManager().executePendingTransactions();
			fragmentShown = true;
		} catch (Exception e) {
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Notifications are turned off in onResume and turned back on only here, not in onPause or
		// onStop.
		App.getInstance().setNotificationsEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Bind to the service
			Intent i = new Intent(MainActivity.this, Class.forName(ChatService.class.getName()));

			// BIND_AUTO_CREATE starts the chat service if it is not running. ConnectionCheckTask
			// is then queued for 2 s later to check the link.
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			scheduleServiceBind();
		} catch (Exception e) {
		}

		// Registered on every start and unregistered in onStop. The two calls must stay paired, or
		// onStop's unregisterReceiver throws IllegalArgumentException.
		registerReceiver(displayReceiver,
				new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		SharedPreferences pref = this.getSharedPreferences("MyPrefsFile", 0);
		// Uses a separate preference file from UserPrefs. The purchase status is reset once, on
		// the first start, and commit writes the flag synchronously so it is not reset again.
		if (pref.getBoolean("my_first_time", true)) {
			prefs.setPurchaseStatus(Boolean.valueOf(false));
			// the app is being launched for first time

			// record the fact that the app has been started at least once
			pref.edit().putBoolean("my_first_time", false).commit();
		}

		nw = new NetworkChecker(App.getAppContext());
		connected = this.nw.isConnected();
		new UnreadCountTask().execute(new Integer[0]);

	}

	/**
	 * Wraps the UI changes in runOnUiThread, so callers on background threads can report
	 * connection state.
	 */
	public void postConnectionState(boolean state) {
		if (state)
			this.runOnUiThread(new MainHideLoadingTask(this));
		else
			this.runOnUiThread(new MainShowLoadingTask(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			nw = new NetworkChecker(MainActivity.this);
			connected = this.nw.isConnected();
			if (connected) {
				// Type 100 is always sent by sendToService, even while serviceBound is false, so
				// this reaches the service before the bind reply arrives.
				this.sendToService(100, "connected");
			}
		} catch (Exception e) {
		}

		new UnreadCountTask().execute(new Integer[0]);
	}
	
	/**
	 * Raw AsyncTask. execute(new Integer[0]) passes that array itself as the varargs, which is why
	 * the cast to Integer[] in doInBackground succeeds.
	 */
	public class UnreadCountTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			return countChats((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			updateBadge((Integer) result);
		}

		protected Integer countChats(Integer... params) {
			// Reassigns the static helper from the background thread before querying badge
			// counters. Each counter row adds one to the badge.
			dbHelper = ChatDatabase.getInstance(MainActivity.this);
			Cursor cursor = dbHelper.getAllBadgeCounters();
			Integer count = cursor.getCount();
			cursor.close();
			return count;
		}

		protected void updateBadge(Integer count) {
			// A count of 0 or null hides the badge. For example, 3 counter rows show "3".
			if (count != null && count != 0 && chatBadge != null) {
				chatBadge.setText(String.valueOf(count));
				chatBadge.show();
			} else if (chatBadge != null) {
				chatBadge.hide();
			}
		}
	}

	@Override
	protected void onResume() {
		ActivityTracker.track(this);
		super.onResume();

		// Disables the app's notifications while this screen is in front. Only onDestroy
		// re-enables them.
		App.getInstance().setNotificationsEnabled(false);

		App.getInstance().setCurrentActivity(MainActivity.this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes onStart's receiver registration and halts the 5-second poll. Only onCreate
		// restarts polling.
		ActivityWatcher.getInstance((Context) this).unregister(MainActivity.this);
		unregisterReceiver(displayReceiver);

		this.stopPolling();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// For portrait, or orientation value 9, super runs a second time. Other orientations get
		// only the first call.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
				newConfig.orientation == 9) {
			super.onConfigurationChanged(newConfig);
		}

	}

	/**
	 * Static and built on appContext, so it needs onCreate to have run. The dialog cannot be
	 * cancelled; its only button runs LogoutClickListener.
	 */
	public static void showAlert(String title, String msg, String btnText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.appContext);

		builder.setTitle(title);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(btnText, new LogoutClickListener());

		// Create and show the alert dialog
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void goBack() {
		// Calls the superclass directly, bypassing this class's onBackPressed, so the service
		// stays bound and running.
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			ActionBar bar = getSupportActionBar();
			bar.setDisplayShowCustomEnabled(false);
			// 10 is DISPLAY_SHOW_HOME (2) plus DISPLAY_SHOW_TITLE (8). The calls after it then
			// turn home off and keep the title, leaving a title-only bar in standard navigation
			// mode 0.
			bar.setDisplayOptions(10);
			bar.setNavigationMode(0);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setDisplayShowTitleEnabled(true);
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	/**
	 * Builds the same four keys in every branch. Stored credentials fill them only when the last
	 * sync is under 16 hours old; otherwise, or on any exception, they get the fixed decodeString
	 * values.
	 */
	public HashMap<String, String> buildRequestParams() {

		HashMap<String, String> params = new HashMap<String, String>();
		String TAG_ID, TAG_PHONE, TAG_LANG, TAG_AVTAR;

		// TAG_ID and TAG_PHONE come from identical decodeString arguments, so they hold the same
		// string.
		TAG_ID = decodeString((byte) (stringTable[15] + 1),
				(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
		TAG_PHONE = decodeString((byte) (stringTable[15] + 1),
				(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
		TAG_LANG = decodeString(stringTable[17], (byte) (stringTable[62] - 1),
				stringTable[52]);
		TAG_AVTAR = decodeString(stringTable[7], 52, (short) 34);

		try {
			String lastsync = prefs.getTableKeyG();
			boolean isValidSession = false;
			if (lastsync != null && lastsync.length() > 5) {
				long hours = ChatDateUtils.hoursSince(lastsync);
				if (hours < 16) {
					isValidSession = true;
				}
			}
			if (isValidSession == true) {

				String deviceId = prefs.getTableKeyK();
				String phone = prefs.getTableKeyJ();
				String _encaesPhone = prefs.getTableKeyE();

				String _encaesDeviceId = prefs.getTableKeyF();

				// Keys E and F are stored Base64 text, and AppUtils.base64Decode turns them into
				// the values that are sent.
				String _enaesPhone = AppUtils.base64Decode(_encaesPhone);

				String _enaesDeviceId = AppUtils.base64Decode(_encaesDeviceId);

				// Only values longer than four characters that end with the given suffix are
				// trimmed. The cut is always three characters, so a 10-character value becomes 7
				// whatever the suffix string's length.
				if (_enaesPhone != null && _enaesPhone.length() > 4
						&& _enaesPhone.endsWith(decodeString(stringTable[19],
								68, (short) 53))) {
					_enaesPhone = _enaesPhone.substring(0,
							_enaesPhone.length() - 3);
				}
				if (_enaesDeviceId != null && _enaesDeviceId.length() > 4
						&& _enaesDeviceId.endsWith(decodeString(stringTable[19],
								68, stringTable[20]))) {
					_enaesDeviceId = _enaesDeviceId.substring(0,
							_enaesDeviceId.length() - 3);
				}

				params.put(decodeString(stringTable[18], stringTable[13], (short) 66), deviceId);
				params.put(decodeString(stringTable[18], stringTable[19], stringTable[18]), phone);
				params.put(decodeString(stringTable[63], (byte) (stringTable[63] + 2),
						stringTable[1]), _enaesDeviceId);
				params.put(decodeString(stringTable[4], stringTable[5],
						(byte) (stringTable[5] | 0x39)), _enaesPhone);

			} else {
				TAG_ID = decodeString((byte) (stringTable[15] + 1),
						(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
				TAG_PHONE = decodeString((byte) (stringTable[15] + 1),
						(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
				TAG_LANG = decodeString(stringTable[17],
						(byte) (stringTable[62] - 1), stringTable[52]);
				TAG_AVTAR = decodeString(stringTable[7], 52, (short) 34);

				params.put(decodeString(stringTable[18], stringTable[13], (short) 66), TAG_ID);
				params.put(decodeString(stringTable[18], stringTable[19], stringTable[18]), TAG_PHONE);

				params.put(decodeString(stringTable[63], (byte) (stringTable[63] + 2),
						stringTable[1]), TAG_AVTAR);
				params.put(decodeString(stringTable[4], stringTable[5],
						(byte) (stringTable[5] | 0x39)), TAG_LANG);
			}
		} catch (Exception e) {
			TAG_ID = decodeString((byte) (stringTable[15] + 1),
					(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
			TAG_PHONE = decodeString((byte) (stringTable[15] + 1),
					(byte) ((byte) (stringTable[15] + 1) << 2), (short) 51);
			TAG_LANG = decodeString(stringTable[17], (byte) (stringTable[62] - 1), stringTable[52]);
			TAG_AVTAR = decodeString(stringTable[7], 52, (short) 34);

			params.put(decodeString(stringTable[18], stringTable[13], (short) 66), TAG_ID);
			params.put(decodeString(stringTable[18], stringTable[19], stringTable[18]), TAG_PHONE);

			params.put(decodeString(stringTable[63], (byte) (stringTable[63] + 2),
					stringTable[1]), TAG_AVTAR);
			params.put(decodeString(stringTable[4], stringTable[5],
					(byte) (stringTable[5] | 0x39)), TAG_LANG);
		}

		return params;
	}

	class IncomingHandler extends Handler {
		/**
		 * Separate table with its own stepping rule, read only by this class's decodeString.
		 */
		private static final byte[] stringTable = { 60, -57, -33, 84, -9, 4, 3, -9, 6, 5, 27,
				-27, 17, -10, 6, -16, 22, -2, -7, 19, -2, 12, 14, 3, 18, -14, 2,
				17, 5, 17, -10, 2, 23, -7, -2, 11, -6, -3, 8 };
		private static int tableSize = 103;

		// Decodes an obfuscated string from the lookup table.
		private static String decodeString(byte param0, short param1,
				short param2) {
			// The result has 10 - param0 characters. The first character is 117 - param2, and each
			// later one subtracts the table entry at index param1 + 4 onward and adds 3. A param0
			// of 10 or more leaves no valid length.
			byte[] buffer = stringTable;
			int length = 10 - param0;
			int num3 = param1 + 4;
			int num4 = 117 - param2;
			int num = 0;
			byte[] buffer2 = new byte[length];
			if (buffer == null) {
				num3++;
				num4 = length + -num4 + 3;
			}
			while (true) {
				int pos = num;
				num++;
				buffer2[pos] = (byte) num4;
				if (num == length) {
					return new String(buffer2, 0).intern();
				}
				byte buf = buffer[num3];
				num3++;
				num4 = num4 + -buf + 3;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what == 1 is handled here. The packet text (data1) and the reply type
				// (inttype) are read from the bundle, and a missing type throws into the empty
				// catch so the message is dropped.
				if (msg.what == 1) {
					Bundle data = msg.getData();
					if (data != null) {
						CharSequence data1 = data
								.getCharSequence(decodeString((byte) stringTable[8],
										(byte) -stringTable[13],
										(byte) stringTable[12]));
						String inttype = (String) data.getCharSequence(decodeString(
								(byte) stringTable[9], (byte) -stringTable[15],
								(byte) (tableSize & 1)));
						if (inttype.equals(decodeString((byte) 0, (short) 24, (short) 0))) {
							HashMap<String, Boolean> msisdns = (HashMap<String, Boolean>) data
									.getSerializable("hashmap");
							// Copies the received map, so later changes to the sender's map do not
							// reach this activity. A missing map throws NullPointerException into
							// the catch and leaves onlineUsers unchanged.
							MainActivity.getInstance().onlineUsers = new HashMap<String, Boolean>(
									msisdns);
							BroadcastSender.sendText(App.getInstance(),
									"UPDATING_UI_ONLINE_USERS");
						} else if (inttype.equals(decodeString((byte) stringTable[8],
								(byte) (stringTable[22] - 1), (byte) stringTable[12]))) {
							// Service has disconnected
							MainActivity.this.serviceBound = false;
							// Every connection branch keeps three things in step: serviceBound,
							// the network-state broadcast and the spinner (shown while unbound,
							// hidden while bound).
							BroadcastSender.sendNetworkState(
									MainActivity.this.getApplicationContext(),
									false);
							MainActivity.this.setSupportProgressBarIndeterminateVisibility(true);
						} else if (inttype.equals("checkconn")) {
							// A checkconn reply marks the service bound only when the packet
							// matches the expected text. Any other packet counts as disconnected.
							if (String.valueOf(data1).equals(decodeString(
									(byte) -stringTable[4],
									(byte) (tableSize & 0xbb),
									(byte) (tableSize & 0x1dc)))) {
								MainActivity.this.serviceBound = true;
								BroadcastSender.sendNetworkState(
										MainActivity.this.getApplicationContext(),
										true);
								MainActivity.this.setSupportProgressBarIndeterminateVisibility(false);
							} else {
								MainActivity.this.serviceBound = false;
								BroadcastSender.sendNetworkState(
										MainActivity.this.getApplicationContext(),
										false);
								MainActivity.this.setSupportProgressBarIndeterminateVisibility(true);
							}
						} else if (inttype.equals(decodeString((byte) stringTable[8],
								(short) 0, (byte) stringTable[24]))) {
							// Service has connected
							MainActivity.this.serviceBound = true;
							BroadcastSender.sendNetworkState(
									MainActivity.this.getApplicationContext(),
									true);
							MainActivity.this.setSupportProgressBarIndeterminateVisibility(false);
						}else if(inttype.equals(ChatConstants.messageStatusKey)){
							// The static adapter is non-null only while the chat screen has built
							// its list, so status updates with no open chat are dropped.
							if (OneToOneChatActivity.chatAdapter != null){
					            OneToOneChatActivity.updateMessageStatus((String) data1,ChatConstants.messageStatusKey);
							}
						}else if (inttype.equals(decodeString((byte) stringTable[9],
										(byte) ((byte) stringTable[9] << 2),
										(byte) stringTable[9]))) {
							
								// A push reply carries the sender, the body and the packet text,
								// all passed to App.processPushMessage.
								String msg_body = data.getString(decodeString(
										(byte) -stringTable[18],
										(byte) -stringTable[2],
										(byte) stringTable[24]));
								String msisdn = data.getString(decodeString(
										(byte) stringTable[26], (byte) stringTable[6],
										(byte) (stringTable[6] | 0xC)));
 								App.getInstance().processPushMessage(msisdn, msg_body,
										(String) data1);
 													
							}
					}
				} else {
					super.handleMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	public void checkNewUser() {
		String phone = "";
		try {
			// A null stored flag, or any value other than the expected one, marks this as a new
			// user. Otherwise phone stays empty.
			if (prefs.getAlreadyB() == null)
				phone = "isnewuser";
			else if (!prefs.getAlreadyB().equals(
					decodeString(stringTable[5], (byte) (stringTable[5] | 0x44),
							stringTable[18]))) {
				phone = "isnewuser";
			}
			nw = new NetworkChecker(MainActivity.this);
			connected = this.nw.isConnected();
			// The contact load runs now if online. Offline, NewUserCheckTask retries after 5 s.
			if (connected)
				App.getInstance().new ContactLoaderTask(phone).execute(new String[0]);
			else {
				scheduleRetry();
			}
		} catch (Exception e) {
		}
	}

	public class VersionCheckTask extends AsyncTask {
		private static final byte[] stringTable = { 17, -40, 48, -42, -11, -1, 11,
				-1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7,
				-1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55,
				17, -13, -63, 24, 38, -3, -9, -55, 19, 18, -22, 12, 1, 16, -12,
				5, -2, 0, -12, -7, 19, 17, -4, -1, -14, 8, 5, 1, -11, -1, -1, 0,
				-12, -1, -8, 17, -12, 2, 0, 16, -14, -7, 1, 14, 4, -10, -12 };
		/**
		 * Holds the context passed to the constructor, which postForm uses for the request.
		 */
		Context context;
		public String deviceId;
		/**
		 * phone and deviceId are public and nothing in this class assigns them, so the request
		 * sends whatever they hold when the list is built.
		 */
		public String phone;
		String response;
		List<NameValuePair> params;

		String tag = MatchesTask.class.getSimpleName();

		/**
		 * Static access to the enclosing activity of a given task.
		 */
		public static MainActivity getActivity(VersionCheckTask task) {
			return task.getOuterActivity();
		}

		private MainActivity getOuterActivity() {
			return MainActivity.this;
		}

		private static int tableSize = 178;

		// Decodes an obfuscated string from the lookup table.
		private static String decodeString(int param0, int param1, int param2) {
			// The result has param2 + 1 characters. The first character is param0 + 48, and each
			// later one adds the table entry read from index 75 - param1 upward, plus 1.
			int num2 = param2 + 1;
			int num3 = param0 + 48;
			int startIndex = 74 - param1;
			int count = 0;
			byte[] buffer = stringTable;
			byte[] b = new byte[num2];
			if (buffer == null) {
				num3 = num2 + num3 + 1;
			}
			while (true) {
				startIndex++;
				b[count] = (byte) num3;
				if (++count == num2) {
					return new String(b, 0).intern();
				}
				num3 = num3 + buffer[startIndex] + 1;
			}
		}

		boolean failed = false;

		@Override
		protected Object doInBackground(Object... params) {
			return sendVersionRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleVersionResponse((String) result);
		}

		public VersionCheckTask(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh list per run, filled in sendVersionRequest on the background thread and read
			// only there.
			params = new ArrayList<NameValuePair>();
			failed = false;
		}

		protected String sendVersionRequest(String... params) {
			try {
				// Both MCC and MNC reports are started with callbacks that receive this task
				// before the form is built.
				DeviceUtils.reportMccMnc(decodeString(61, (byte) stringTable[13],
						(byte) stringTable[9]), new ReportMccCallback(this));
				DeviceUtils.reportMccMnc(
						decodeString(61, 21, (byte) stringTable[9]),
						new ReportMncCallback(this));
				this.params.add(new BasicNameValuePair(decodeString(
						(byte) (stringTable[2] + 1), (byte) -stringTable[18],
						(byte) stringTable[52]), "getversion"));
				this.params.add(new BasicNameValuePair(decodeString(
						(byte) stringTable[28], (byte) stringTable[54],
						(byte) -stringTable[43]),
						decodeString((byte) stringTable[49], (byte) stringTable[21],
								(byte) stringTable[54])));
				this.params.add(new BasicNameValuePair(
						decodeString((byte) (stringTable[36] + 1),
								(byte) stringTable[81], (byte) stringTable[81]), DeviceUtils
								.sha1Hex(DeviceUtils.getDeviceUuid())));
				this.params.add(new BasicNameValuePair(decodeString(61,
						(byte) stringTable[25], (byte) -stringTable[24]), phone));
				this.params.add(new BasicNameValuePair(decodeString(61,
						(byte) stringTable[21], (byte) -stringTable[24]),
						deviceId));

				// params[0] is the version string given to execute, "1.0" from onCreate.
				this.params.add(new BasicNameValuePair(decodeString(
						(byte) (stringTable[28] - 1), (byte) stringTable[0],
						(byte) stringTable[21]),
						params[0]));

				this.response = NetworkUtils.postForm(context, decodeString(
						(byte) (stringTable[36] + 1), 69, 43), this.params);

			} catch (Exception e) {
				// Any failure leaves response null and sets failed, so handleVersionResponse
				// returns before parsing.
				failed = true;
			}
			return this.response;
		}

		protected void handleVersionResponse(String response) {
			super.onPostExecute(response);
			if (failed)
				return;
			JSONObject json;
			try {
				json = new JSONObject(response);
				if ((json != null)
						&& (json.has(decodeString(59, (byte) stringTable[45],
								(byte) stringTable[9])))) {
					String result = json.getString(decodeString(59,
							(byte) stringTable[45], (byte) stringTable[9]));
					// 99 shows the blocking update dialog and stores today's date with the VNew
					// value that onCreate checks later. 1 stores the date with a different VNew
					// value. Any other result stores nothing, so the check repeats on the next
					// create that day.
					if (Integer.parseInt(result) == 99) {
						Dialog dialog = DialogUtils.createSingleButtonDialog(
								MainActivity.this, R.string.updateavailabletitle,
								R.string.updateavailmessage, R.string.dlg_update,
								new FirstUpdateClickListener(MainActivity.this));
						dialog.setCancelable(false);
						dialog.show();
						DialogUtils.applyDividerColor(MainActivity.this, dialog);

						prefs.setVersionCheckDate(today);
						prefs.setVNew(decodeString((byte) stringTable[49],
								(byte) stringTable[21], (byte) stringTable[54]));
					} else if (Integer.parseInt(result) == 1) {
						prefs.setVersionCheckDate(today);
						prefs.setVNew(decodeString((byte) stringTable[54],
								(byte) stringTable[21], (byte) stringTable[54]));
					}
				}
			} catch (JSONException e) {
			}

		}

	}

	public void scheduleRetry() {
		final NewUserCheckTask retryer = new NewUserCheckTask(this);
		retryExecutor.schedule(retryer, 5, TimeUnit.SECONDS);
	}

	public class LogoutTask extends AsyncTask {
		private static final byte[] stringTable = { 38, 6, 50, 50, 11, -1, -5, 2,
				-58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3,
				10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63,
				22, 34, 8, 0, 0, -70, 35, 0, -5, -34, -7, 19, -8, 17, -12, 2,
				-7, 19, 4, -4, -3, 7, 7, 0, -5, 4, -3, -2, -66, 1, 16, -12, 5,
				-2, -1, 14, -8, -1, -6 };
		Context context;
		String response;
		List<NameValuePair> params;

		String tag = MatchesTask.class.getSimpleName();

		private static int tableSize = 223;

		// Decodes an obfuscated string from the lookup table.
		private static String decodeString(int param0, int param1,
				byte param2) {
			// The result has param2 + 1 characters. The first character is param0 + 48, and each
			// later one adds the table entry read from index 73 - param1 upward, plus 1.
			int count = 0;
			int index = param2 + 1;
			int num3 = 73 - param1;
			byte[] buffer = stringTable;
			int num4 = param0 + 48;
			byte[] b = new byte[index];
			int last = index - 1;
			if (buffer == null) {
				num3++;
				num4 = last + num4 + 1;
			}
			while (true) {
				b[count] = (byte) num4;
				if (count++ == last) {
					return new String(b, 0).intern();
				}
				byte buf = buffer[num3];
				num3++;
				num4 = num4 + buf + 1;
			}
		}

		boolean failed = false;

		@Override
		protected Object doInBackground(Object... params) {
			return sendRequest((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		/**
		 * context is used only as the postForm argument.
		 */
		public LogoutTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			params = new ArrayList<NameValuePair>();
			failed = false;
		}

		protected String sendRequest(String... params) {
			try {

				// Sends a fixed action pair, the SHA-1 hex of the device UUID, and params[0],
				// which onCreate sets to the stored key A.
				this.params.add(new BasicNameValuePair(decodeString(
						(byte) (stringTable[2] - 1), stringTable[1], stringTable[1]),
						decodeString((byte) (stringTable[26] - 1),
								stringTable[35], stringTable[4])));
				this.params
						.add(new BasicNameValuePair(decodeString(
								(byte) (stringTable[34] + 1),
								(byte) (tableSize & 0x37), stringTable[1]),
								DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid())));

				this.params.add(new BasicNameValuePair(decodeString(
						(byte) (stringTable[2] - 1), stringTable[41],
						(byte) stringTable[56]), params[0]));

				this.response = NetworkUtils.postForm(context, decodeString(
						(byte) (stringTable[34] + 1),
						(byte) (tableSize & 0x165),
						(byte) 44), this.params);

			} catch (Exception e) {
				// Any exception marks the run failed, so handleResponse returns without parsing.
				failed = true;
			}
			return this.response;
		}

		protected void handleResponse(String response) {
			super.onPostExecute(response);
			if (failed)
				return;

			JSONObject json;
			try {
				json = new JSONObject(response);
				if ((json != null)
						&& (json.has(decodeString(59, 25,
								stringTable[7])))) {
					String result = json.getString(decodeString(59, 25,
							stringTable[7]));
					// Only a result equal to this decodeString value triggers the wipe. Any other
					// result leaves the account untouched.
					if (result.equals(decodeString(stringTable[67],
							stringTable[1], stringTable[41]))) {
						appContext.deleteDatabase("DATAREADER.db");
						prefs.getEditor().clear();
						dbHelper = ChatDatabase.getInstance(appContext);
						try {
							Intent service = new Intent(((Activity) appContext),
									ChatService.class);
							appContext.stopService(service);
						} catch (Exception e) {
						}
						Intent intent = new Intent(((Activity) appContext),
								PhoneNumberActivity.class);

						appContext.startActivity(intent);
						((Activity) appContext).finish();
						// Rewritten after finish so the stop flag no longer matches onCreate's
						// check on the next launch.
						prefs.setIsStopUser(decodeString(stringTable[41],
								stringTable[1], stringTable[41]));

					}

				}
			} catch (JSONException e) {
			}

		}

	}

	/**
	 * Built during construction from this activity, so the receiver exists before onStart
	 * registers it.
	 */
	private final BroadcastReceiver displayReceiver = new MainNetworkReceiver(this);

	public void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		getApplicationContext().registerReceiver(connectivityReceiver, filter);
	}

	public void setListener(Refreshable listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

	public void refreshListener() {
		// No-op when no screen has registered or the last one called clearListener.
		if (listener != null) {
			listener.refresh();
		}
	}

	/** ContactSync stored the matched contacts: the open screen reloads. */
	public static void onContactsReceived() {
		// Safe to call before the activity exists: nothing happens then.
		if (getInstance() != null) {
			getInstance().refreshListener();
		}
	}

	private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	public boolean sendToService(int type, CharSequence packet) {
		boolean sent = false;
		// Type 100 is always sent. Other types go out only while serviceBound is true, so type 5
		// while unbound returns false without sending.
		if (type == 100) {
			sent = true;
		} else {
			if (this.serviceBound) {
				sent = true;
			}
		}
		if (sent) {
			// Message code 1 is the same code IncomingHandler accepts. The packet is stored under
			// a decodeString key and the type under "inttype".
			Message msg = Message.obtain(null, 1);
			Bundle b = new Bundle();
			b.putCharSequence(decodeString(stringTable[63],
					(byte) (stringTable[15] + 1), (short) 60), packet);
			b.putInt("inttype", type);
			msg.setData(b);

			try {
				serviceMessenger.send(msg);
				return true;
			} catch (RemoteException e) {
				return false;
			}
		}
		return false;
	}

	public void scheduleServiceBind() {
		final ConnectionCheckTask binder = new ConnectionCheckTask(this);
		// Shares the update thread with scheduleUpdateCheck, so this 2-second check can wait
		// behind a running update task.
		updateExecutor.schedule(binder, 2, TimeUnit.SECONDS);
	}

	@Override
	public void onBackPressed() {
		// Back from this screen unbinds and stops the chat service only when bound. goBack skips
		// this.
		if (this.serviceBound) {
			unbindService(serviceConnection);
			stopService(new Intent(this, ChatService.class));
			serviceBound = false;
		}

		super.onBackPressed();
	}

	public static boolean isReady() {
		return isReady;
	}

	public static String getUserName() {
		return userName;
	}

	public boolean isServiceBound() {
		return serviceBound;
	}

	public void startLoginTask() {
		// Uses stored key A. onCreate calls this when the last sync is missing, short or at least
		// 16 hours old.
		new UserInfoRequestTask(this, new UserInfoResponseHandler(this))
				.execute(new String[] { prefs.getTableKeyA() });
	}
}

/*
 * Shows another user's profile. onCreateView reads the user id and other values from the fragment
 * arguments, fills the gender, age, interest, country and relationship views from the local
 * ChatDatabase row when one exists, and otherwise starts a UserInfoTask. It then picks which
 * action buttons to show from the name of the calling fragment and the stored friend flags.
 * onClick sends each button to the accept, decline, chat, album, large-image or report-abuse
 * handling, and the dialog listeners receive this fragment so they can call back into it. Many
 * argument keys, column names and request values come from decodeString over the shared
 * STRING_DATA table, and the ad view follows the fragment's resume, pause and destroy calls.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;
import com.welvebex.welvebex.activities.LargeProfileImage;
import com.welvebex.welvebex.activities.MainActivity;

import java.util.ArrayList;

public class OtherUserProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Every decodeString call reads this table. Each call treats a run of these bytes as
	 * differences between neighbouring characters, so the bytes only make sense together with the
	 * index, length and seed passed at each call site.
	 */
	private static final byte[] STRING_DATA = { 127, 7, -116, -123, -11, 25, -14, 8, 1, 6, 3, 15, -12, 10, 6, 3, -14,
			14, -13, 13, 6, -14, 67, -3, 13, -5, 3, -6, 4, -4, 4, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26,
			-12, 8, -7, 1, 13, 3, -10, 1, 63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -32, -2, 12, 26, -35, 4,
			34, -4, -9, 0, 20, -12, 12, -1, 3, 15, -12, 5, 14, -11, 9, -4, 4, 3, -7, 3, -4, -4, 0, 20, -18, 0, 3, -2,
			2, 8, -1, -10, 0, 18, 0, -11, 1, 5, -2, 58, 12, 1, -71, 1, 1, 74, -75, 26, -12, 8, -7, 1, 13, 3, -10, 1,
			63, -52, -11, 3, 52, 7, 1, 1, 6, -55, -17, 13, 63, -35, -2, 40, -23, -13, 13, 4, -8, 33, -11, 1, 5, -2,
			58, 12, 1, -74, 26, -12, 8, -7, 1, 13, -4, 8, -18, 71, -52, -11, 3, 63, -74, 26, -12, 8, 57, -22, 24, -23,
			7, -1, -5, -3, 31, 26, -13, -1, -16, 12, -5, 2, 1, 12, -18, 12, -10, 0, 18, 0, -14, 8, 1, 6 };

	/**
	 * Some decodeString index expressions mask this value. It is static and not final, so changing
	 * it would change those decoded keys for every instance.
	 */
	private static int stringMask = 242;

	String TAG = OtherUserProfileFragment.class.getSimpleName();

	TextView genderView, ageView, countryView, interestView, relationshipView,
			checkinMessageView, distanceView;

	LayoutInflater layoutInflater;

	Button friendReqButton, acceptButton, declineButton, sendMsgButton,
			startChatButton, reportAbuseButton, extraButton;

	LinearLayout twoButtonLayout;

	/**
	 * Friend and request flags read from the user's database row. onCreateView compares them with
	 * a decoded value to pick buttons for the map caller, and they stay as they were when the row
	 * is missing or the read fails.
	 */
	String isFriend, isFriendReq;

	ChatDatabase dbHelper;

	ArrayList<Ticket> items;

	/**
	 * Supplies most of the profile fields that sendFriendRequest writes through insertFriend.
	 * Nothing in this class assigns it, so it has to be set before that method runs.
	 */
	Ticket friendItem;

	ImageButton albumButton;

	String userIdString;

	UserPrefs userSession;

	ImageView profileImageView;

	String[] interestArray, ageArray, relationshipArray, countryArray;

	int userId;

	String userName, statusMsg, statusMsgLatitude, latitude, longitude,
			imageUrl, fragName = null, phoneNumber, concatString,
			contactUserId;

	private AdView adView;

	Boolean flagBoxed = false;

	/**
	 * Gates the profile-image click in onClick. It starts false, so tapping the image does nothing
	 * until it is set to true.
	 */
	boolean imageClickable = false;

	/**
	 * Album picture addresses passed to ImagePagerOtheruserActivity. openAlbum does nothing while
	 * this list is empty.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();

	public OtherUserProfileFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view;
		layoutInflater = inflater;
		dbHelper = ChatDatabase.getInstance(getActivity());

		userSession = new UserPrefs(getActivity());

		// One table byte serves as both the index and the seed here, so this argument key depends
		// on a single entry of STRING_DATA.
		short idKey = (short) STRING_DATA[33];
		byte idSeed = (byte) idKey;
		userId = getArguments().getInt(decodeString(idKey, idSeed, (byte) idSeed));
		userName = getArguments().getString(
				decodeString((short) STRING_DATA[41], (byte) STRING_DATA[1], (byte) STRING_DATA[33]));
		statusMsg = getArguments().getString(
				decodeString(81, (byte) STRING_DATA[36], (byte) -STRING_DATA[143]));
		statusMsgLatitude = getArguments().getString(
				decodeString((short) STRING_DATA[22], (byte) STRING_DATA[1], (byte) -STRING_DATA[176]));

		latitude = getArguments().getString(
				decodeString(187, (byte) STRING_DATA[1], (byte) STRING_DATA[17]));
		longitude = getArguments().getString(
				decodeString(93, (byte) STRING_DATA[7], (byte) STRING_DATA[17]));
		imageUrl = getArguments().getString(
				decodeString((short) STRING_DATA[104], (byte) STRING_DATA[7], (byte) -STRING_DATA[62]));
		// These plain-text keys may be absent. When fragName stays null, control reaches the last
		// else branch below, which shows the accept/decline pair.
		fragName = getArguments().getString("fragname");

		concatString = getArguments().getString("concateString");
		phoneNumber = getArguments().getString("phonenumber");
		contactUserId = getArguments().getString("contactUserID");

		ageArray = getActivity().getResources().getStringArray(
				R.array.age_arrays);
		interestArray = getActivity().getResources().getStringArray(
				R.array.interest_arrays);
		relationshipArray = getActivity().getResources().getStringArray(
				R.array.relationship_arrays);

		countryArray = getResources().getStringArray(R.array.country_arrays);

		// ActionBar
		loadDetails();

		view = inflater.inflate(R.layout.other_user_profile, container, false);
		checkinMessageView = (TextView) view
				.findViewById(R.id.textView_checkinmessage);

		genderView = (TextView) view.findViewById(R.id.textView_gender);
		ageView = (TextView) view.findViewById(R.id.textView_age);
		countryView = (TextView) view.findViewById(R.id.textView_coutry);
		interestView = (TextView) view.findViewById(R.id.textView_interest);
		relationshipView = (TextView) view
				.findViewById(R.id.textView_relationship);

		distanceView = (TextView) view.findViewById(R.id.textView_otneruserdistance);
		friendReqButton = (Button) view.findViewById(R.id.button_otheruserfriendreq);
		acceptButton = (Button) view.findViewById(R.id.button_otheruseraccept);
		declineButton = (Button) view.findViewById(R.id.button_otheruserdecline);
		
		sendMsgButton = (Button) view.findViewById(R.id.button_otherusersendmsg);
		reportAbuseButton = (Button) view.findViewById(R.id.button_otheruserreportabuse);
		albumButton = (ImageButton) view.findViewById(R.id.button_albumimages);

		startChatButton = (Button) view.findViewById(R.id.button_startChat);

		profileImageView = (ImageView) view.findViewById(R.id.imageView_otheruser);

		twoButtonLayout=(LinearLayout)view.findViewById(R.id.lay_twobutton);

		albumButton.setEnabled(false);
		
		

		// The picture is requested by user id alone. DefaultImageListener receives this fragment
		// so it can act on the result.
		ImageLoader.getInstance().displayImage(
				UrlHelper.buildFullUrl(String.valueOf(userId)),
				profileImageView, ImageOptions.userOptions,
				new DefaultImageListener(OtherUserProfileFragment.this));

		reportAbuseButton.setOnClickListener(this);
		friendReqButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);
		sendMsgButton.setOnClickListener(this);
		startChatButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		profileImageView.setOnClickListener(this);

		checkinMessageView.setText(statusMsg);
		checkinMessageView.setMovementMethod(new ScrollingMovementMethod());

		adView = (AdView) view.findViewById(R.id.adView);
		adView.setAdListener(new AdLoadListener(OtherUserProfileFragment.this
				.getActivity()));
		// create ad request
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Set loading view indicator on
		getHostActivity().setProgressVisible(true);

		// Get the user's details from the local database
		Cursor c = dbHelper.getUserCursor(userId);

		// A stored row wins over the network. With a row, the views are filled at once and
		// postProfileUpdate sends one of the row's columns to the server. With no row, the else
		// branch fetches the profile remotely.
		if (c.getCount() != 0) {

			c.moveToFirst();

			userName = c.getString(c.getColumnIndex("user_name"));
			String gender = c.getString(c.getColumnIndex("user_gender"));
			String country = c.getString(c.getColumnIndex("user_country"));
			String interest = c.getString(c
					.getColumnIndex("user_interests"));
			String age = c.getString(c.getColumnIndex("user_age"));
			String relationship = c.getString(c
					.getColumnIndex("user_relationship"));
			statusMsg = c.getString(c.getColumnIndex("status_msg"));

			// These overwrite the coordinates taken from the arguments, and the last device
			// location can overwrite them again further down.
			latitude = c.getString(c.getColumnIndex(
					decodeString(187, (byte) STRING_DATA[1], (byte) STRING_DATA[17])));
			longitude = c.getString(c.getColumnIndex(
					decodeString(93, (byte) STRING_DATA[7], (byte) STRING_DATA[17])));
			userIdString = c.getString(c.getColumnIndex(
					decodeString((short) (stringMask & 0x3cf), (byte) STRING_DATA[28], (byte) STRING_DATA[5])));

			postProfileUpdate(userIdString);

			// Gender is stored as a code. Codes other than the two constants are shown exactly as
			// stored.
			if (gender.equals(ChatConstants.genderMale))
				gender = getResources().getString(R.string.male_txt);
			else if (gender.equals(ChatConstants.genderFemale))
				gender = getResources().getString(R.string.Female_txt);

			// Positive country codes skip one slot of countryArray. For example, code 5 reads
			// entry 6, code 0 reads entry 0, and any code above 200 falls back to entry 0. A
			// negative code or a non-numeric value throws here, and this method catches nothing
			// around it.
			int countryIntValue = Integer.parseInt(country);
			int countryArrayValue;
			if (countryIntValue > 200)
				countryArrayValue = 0;
			else if (countryIntValue > 0)
				countryArrayValue = countryIntValue + 1;
			else
				countryArrayValue = countryIntValue;

			// Each country entry holds fields separated by two underscores, and only the first is
			// shown. For example, an entry "A__B" shows A.
			String[] countryTitleArray = countryArray[countryArrayValue]
					.split("__");
			genderView.setText(gender);
			// Age, interest and relationship are stored as positions in the resource arrays loaded
			// above, so a stored value past an array's end throws.
			ageView.setText(ageArray[Integer.parseInt(age)]);
			interestView.setText(interestArray[Integer.parseInt(interest)]);
			countryView.setText(countryTitleArray[0]);
			relationshipView
					.setText(relationshipArray[Integer
							.parseInt(relationship)]);

			getHostActivity().setProgressVisible(false);

			checkinMessageView.setText(statusMsg);

		} else {

			// Remote fetch when no local row exists. The parameters are passed in the order user
			// id, the session's table key, then device id, and OtherUserProfileLoadCallback
			// receives the result.
			UserInfoTask userInfoTask = new UserInfoTask(getActivity(),
					decodeString(101, (short) 43, (byte) STRING_DATA[104]),
					new OtherUserProfileLoadCallback(
							OtherUserProfileFragment.this));
			String mobileString = String.valueOf(userId);
			String deviceId = DeviceUtils.getDeviceUuid();
			String profileupdateTime = userSession.getTableKeyA();
			String[] params = { mobileString, profileupdateTime, deviceId };
			userInfoTask.execute(params);
		}
		c.close();

		// When a last known location exists, it replaces the coordinates from the arguments or the
		// row. showUserFromCursor then measures distance from the device.
		Location location = ActivityTracker.getLastLocation();
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}

		// Both buttons start disabled here, whichever branch follows.
		friendReqButton.setEnabled(false);
		reportAbuseButton.setEnabled(false);

		if (fragName != null
				&& fragName.equals(ContactListFragment.class.getSimpleName())) {

			getHostActivity().setProgressVisible(false);

			// Show the contact's details if a user id was passed
			if (!contactUserId.equals("")) {
				
				showUserFromCursor(contactUserId);

			} else {

				friendReqButton.setVisibility(View.GONE);
				reportAbuseButton.setVisibility(View.VISIBLE);
				sendMsgButton.setVisibility(View.VISIBLE);

			}

		} else {

			try {

				// Check friend status from the local database
				Cursor status = dbHelper.getUserCursor(userId);

				if (status.getCount() != 0) {

					// If several rows come back, the flags keep the values of the last row.
					for (status.moveToFirst(); !status.isAfterLast(); status
							.moveToNext()) {

						isFriend = status.getString(status
								.getColumnIndex("isfriend"));
						isFriendReq = status.getString(status
								.getColumnIndex("isfriendreq"));

					}
				}
				status.close();
			} catch (Exception ex) {
			
			}

			// The buttons shown depend on the fragment that opened this one
			if (fragName != null
					&& fragName.equals(MapFragment.class.getSimpleName())) {


				// A friend gets only the chat button. Returning here gives the same result as
				// falling through to the final return.
				if (isFriend != null
						&& isFriend
								.equals(decodeString(179, (byte) STRING_DATA[74],
										(byte) (STRING_DATA[74] | 0x49)))) {

					friendReqButton.setVisibility(View.GONE);
					startChatButton.setVisibility(View.VISIBLE);
					reportAbuseButton.setVisibility(View.GONE);

					return view;

				} else if (isFriendReq != null
						&& isFriendReq
								.equals(decodeString(179, (byte) STRING_DATA[74],
										(byte) (STRING_DATA[74] | 0x49)))) {

					friendReqButton.setVisibility(View.GONE);
					twoButtonLayout.setVisibility(View.VISIBLE);

				}

			} else {

				// Callers other than the map and contact list get the accept/decline pair, and the
				// progress indicator is hidden.
				getHostActivity().setProgressVisible(false);
				friendReqButton.setVisibility(View.GONE);
				twoButtonLayout.setVisibility(View.VISIBLE);
				
			}
		}

		return view;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imageView_otheruser:
			// The large image opens only when imageClickable is true and userIdString was read
			// from a local row. Otherwise the tap is ignored.
			if (imageClickable == true) {
				if (userIdString != null) {
					openLargeImage();
				}
			}
			break;

		case R.id.button_albumimages:

			openAlbum();
			
			break;

		case R.id.button_otheruserfriendreq:

			showFriendRequestDialog();
			break;

		case R.id.button_otheruseraccept:

			// Accepting first removes any pending request row, then marks the user as a friend,
			// stores a sound setting, closes this screen, refreshes the main list, broadcasts the
			// accept and adds the user to a group.
			Cursor userStatus1 = dbHelper.getRequestCursor(String.valueOf(userId));

			if (userStatus1.getCount() != 0)
				dbHelper.deleteRequest(String.valueOf(userId));
			userStatus1.close();

			dbHelper.updateFriendStatus(
					decodeString(179, (byte) STRING_DATA[74], (byte) (STRING_DATA[74] | 0x49)),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]), userId);
			dbHelper.insertSoundOnOff(String.valueOf(userId),
					decodeString(179, (byte) STRING_DATA[74], (byte) (STRING_DATA[74] | 0x49)));

			// popBackStack only queues the removal, so getActivity still returns the host for
			// refreshListener. The cast requires the host to be MainActivity.
			getActivity().getSupportFragmentManager().popBackStack();
			((MainActivity) getActivity()).refreshListener();

			BroadcastSender.sendMessage(App.getInstance(), String
					.valueOf(userId), ChatConstants.acceptReqKey);


			App.getInstance().addGroupMember(
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[166]),
					String.valueOf(userId));

			break;

		case R.id.button_otheruserdecline:

			// Declining removes the pending request, the user row and the per-user table named by
			// ChatConstants.userKey, then closes the screen and broadcasts the decline.
			Cursor userStatus = dbHelper.getRequestCursor(String.valueOf(userId));
			
			if (userStatus.getCount() != 0)
				dbHelper.deleteRequest(String.valueOf(userId));
			userStatus.close();

			dbHelper.deleteUser(userId);
			dbHelper.deleteTable(
					ChatConstants.userKey(String.valueOf(userId)), false);

			getActivity().getSupportFragmentManager().popBackStack();
			((MainActivity) getActivity()).refreshListener();

			BroadcastSender.sendMessage(App.getInstance(), String
					.valueOf(userId), ChatConstants.declineReqKey);

			
			break;

		case R.id.button_startChat:

			openChat(userId);

			break;

		case R.id.button_otheruserreportabuse:

			// The dialog is not cancelable, so it closes only through the yes or no button, each
			// handled by a listener that receives this fragment.
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

			ad.setMessage(getResources().getString(R.string.app_report_abuse_msg)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.dlg_yes), new OtherUserReportConfirmListener(this))
					.setNegativeButton(getResources().getString(R.string.dlg_no), new OtherUserProfileNoListener(this));

			AlertDialog alert = ad.create();
			alert.show();

			break;

		default:
			break;
		}

	}

	/**
	 * The neutral OK button has no listener, so pressing it only dismisses the dialog.
	 */
	void showInfoDialog(String title, String desc) {

		AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
		infoDialog.setTitle(title).setMessage(desc)
				.setNeutralButton(getResources().getString(R.string.OK), null);
		AlertDialog alert = infoDialog.show();
		DialogUtils.applyDividerColor(getActivity(), alert);

	}

	public void openLargeImage() {

		Intent i = new Intent(getActivity(), LargeProfileImage.class);
		// Uses the same decodeString arguments as the argument key read into imageUrl, so the
		// large-image screen receives the value under the same key.
		i.putExtra(decodeString((short) STRING_DATA[104], (byte) STRING_DATA[7], (byte) -STRING_DATA[62]),
				imageUrl);
		i.putExtra("friendsname", userName);
		startActivity(i);

	}

	public void openAlbum() {

		if (!imageUrls.isEmpty()) {

			Intent i = new Intent(getActivity(),
					ImagePagerOtheruserActivity.class);

			i.putExtra(ChatConstants.imageKey,
					imageUrls);

			i.putExtra(ChatConstants.imagePositionKey,
					0);

			getActivity().startActivity(i);

		}

	}

	/* Show a contact's profile from the local database */
	public void showUserFromCursor(String userid) {

		// Replacing the userId field makes the later button actions act on this contact. Any parse
		// or cursor failure below is caught, which leaves the remaining views as they were and
		// still closes the cursor.
		userId = Integer.parseInt(userid);
		friendReqButton.setVisibility(View.GONE);
		startChatButton.setVisibility(View.VISIBLE);

		Cursor c = null;
		try {
			c = dbHelper.getUserCursor(Integer.parseInt(userid));
			c.moveToFirst();

			// An empty cursor makes the first getString throw, which the catch handles. With
			// several rows, the last row's values stay on screen.
			do {

				String statusmessage = c.getString(c
						.getColumnIndex("status_msg"));
				String lat = c.getString(c.getColumnIndex(
						decodeString(187, (byte) STRING_DATA[1], (byte) STRING_DATA[17])));
				String lng = c.getString(c.getColumnIndex(
						decodeString(93, (byte) STRING_DATA[7], (byte) STRING_DATA[17])));
				String gender = c.getString(c.getColumnIndex("user_gender"));
				String country = c.getString(c.getColumnIndex("user_country"));
				String interest = c.getString(c
						.getColumnIndex("user_interests"));
				String age = c.getString(c.getColumnIndex("user_age"));
				String relationship = c.getString(c
						.getColumnIndex("user_relationship"));

				double destlatitude = Double.parseDouble(lat);
				double destlongitude = Double.parseDouble(lng);

				int countryIntValue = Integer.parseInt(country);
				int countryArrayValue;
				if (countryIntValue > 200)
					countryArrayValue = 0;
				else if (countryIntValue > 0)
					countryArrayValue = countryIntValue + 1;
				else
					countryArrayValue = countryIntValue;

				String[] countryTitleArray = countryArray[countryArrayValue]
						.split("__");

				checkinMessageView.setText(statusmessage);

				// The distance runs from the latitude and longitude fields to the contact's stored
				// point. For example, a result of 120 shows "Within 120 m". A null field throws
				// and is caught below.
				int distance = MapFragment.distanceMeters(Double.parseDouble(latitude),
						Double.parseDouble(longitude), destlatitude,
						destlongitude);
				distanceView.setText("Within " + distance + " m");

				genderView.setText(gender);
				ageView.setText(ageArray[Integer.parseInt(age)]);
				interestView.setText(interestArray[Integer.parseInt(interest)]);
				countryView.setText(countryTitleArray[0]);
				relationshipView
						.setText(relationshipArray[Integer
								.parseInt(relationship)]);

			} while (c.moveToNext());
			c.close();
		} catch (Exception e) {
			if (c != null)
				c.close();

		}
	}

	/**
	 * The yes button hands the decision to FriendRequestConfirmListener, and the no button to
	 * OtherUserProfileNoListener.
	 */
	public void showFriendRequestDialog() {

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

		ad.setTitle(getResources().getString(R.string.key_frreq_confirm))
				.setMessage(
						getResources().getString(R.string.key_frreq_ask) + " "
								+ userName);

		getResources();

		ad.setPositiveButton(getResources().getString(R.string.dlg_yes), new FriendRequestConfirmListener(this));

		ad.setNegativeButton(getResources().getString(R.string.dlg_no), new OtherUserProfileNoListener(this));

		AlertDialog alert = ad.show();
		DialogUtils.applyDividerColor(getActivity(), alert);

	}


	public void sendFriendRequest() {

		// Message type 1 goes to the service only while MainActivity reports it bound. Otherwise
		// that step is skipped and the rest still runs.
		if (MainActivity.getInstance().isServiceBound())
			MainActivity.getInstance()
					.sendToService(1, MessageUrlBuilder
							.buildStampedUrlSuffix(String.valueOf(userId)));

		String userSessionName = userSession.getUserName();
			String msg = userSessionName
					+ " "
					+ getResources()
							.getString(R.string.sent_you_fr_request);

		String notificationMessage = msg;

		// If encoding fails, the message keeps its unencoded text.
		try {
			notificationMessage = Uri.encode(notificationMessage);
		} catch (Exception ulr) {

		}

		

			// Update the other user status in database
			// The reply's profile, in the order ChatProfileView.sendFriendRequest stores it.
			dbHelper.insertFriend(userId, userName, friendItem.getDate(),
					friendItem.getCode(), friendItem.getSubject(), statusMsg,
					friendItem.getVenue(), friendItem.getTime(),
					friendItem.getCountry(), friendItem.getCity(),
					friendItem.getEmail(), friendItem.getWebsite(),
					friendItem.getPhone(), friendItem.getThumbUrl(),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]),
					decodeString(179, (byte) STRING_DATA[74], (byte) (STRING_DATA[74] | 0x49)),
					friendItem.getZipCode(), friendItem.getStreet(),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]), latitude,
					longitude,friendItem.getImageUrl());

			// The per-user table name is the prefix plus the id. For example, user 42 gives
			// "USER_42".
			dbHelper.createTable("USER_" + String.valueOf(userId));
			dbHelper.insertSoundOnOff(String.valueOf(userId),
					decodeString(179, (byte) STRING_DATA[74], (byte) (STRING_DATA[74] | 0x49)));

			DialogUtils.showShortToast(getActivity(),
					getResources().getString(R.string.key_frreq_sent));

			// The close and refresh are wrapped so that a failure there, such as a detached
			// fragment, does not stop the server request below.
			try {
				getActivity().getSupportFragmentManager().popBackStack();
				((MainActivity) getActivity()).refreshListener();
			} catch (Exception e) {

			}

			// The name and the notification text are each encoded twice: once with Uri.encode,
			// then again by AppUtils.encode when passed to SendPzRequest.
			String name = Uri.encode(userSession.getUserName());
			SendPzRequest fr = new SendPzRequest(userSession.getUserId(),
					String.valueOf(userId),
					decodeString(179, (byte) STRING_DATA[74], (byte) (STRING_DATA[74] | 0x46)),
					AppUtils.encode(notificationMessage),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]),
					decodeString((short) STRING_DATA[43], (byte) (STRING_DATA[142] + 1), (byte) STRING_DATA[104]),
					DeviceUtils.getDeviceUuid(),
					AppUtils.encode(name),
					decodeString(179, (byte) STRING_DATA[74], (byte) STRING_DATA[41]),
					new NoOpShowHideCallback(this));

	}

	/**
	 * Opens a one-to-one chat through App, passing the user id and the Friends tab label under the
	 * "back" key.
	 */
	public void openChat(int userId) {

		Bundle b = new Bundle();
		b.putString("back", getResources()
				.getString(R.string.Friends_tab));

		b.putInt("user_id", userId);

		App.getInstance().openOneToOneChat(getActivity(), b);

	}

	/**
	 * Sets up the action bar with the current userName and a blank subtitle. NavigateHomeCallback
	 * receives this fragment to handle the home action.
	 */
	public void loadDetails() {

		new ActionBarHeader(
				getActivity(),
				((SherlockFragmentActivity) getActivity())
						.getSupportActionBar(), userName,
				null, "   ", 0,
				new NavigateHomeCallback(OtherUserProfileFragment.this));

	}

	/* come back to this fragment after opening new one */
	@Override
	public void onResume() {
		super.onResume();

		adView.resume();

		// Focus has to be on the fragment's view for key events to reach BackKeyHandler, so focus
		// is requested before the listener is installed.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new BackKeyHandler(
				OtherUserProfileFragment.this));

	}

	@Override
	public void onStop() {
		super.onStop();

		// Hides the loading indicator when the fragment stops, so it does not stay visible after
		// leaving this screen.
		getHostActivity().setProgressVisible(false);
		
		
	}

	@Override
	public void onPause() {
		// The ad is paused before, and destroyed before, the superclass callback, while the
		// fragment's view still exists.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInfo) {
		// Clears every item, so no activity menu items show while this screen is up.
		menu.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu would not be invoked and the menu would not be
		// cleared.
		setHasOptionsMenu(true);

	}

	/**
	 * Posts four decoded-key parameters: a fixed value, the given column value, the session's
	 * table key and the device id.
	 */
	public void postProfileUpdate(String lastupdateString) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put(decodeString(181, (byte) STRING_DATA[9], (byte) STRING_DATA[5]),
				decodeString((short) STRING_DATA[13], (byte) STRING_DATA[7], (byte) (STRING_DATA[75] - 1)));
		params.put(
				decodeString((short) (stringMask & 0x3cf), (byte) STRING_DATA[28], (byte) STRING_DATA[5]),
				lastupdateString);

		params.put(
				decodeString((short) STRING_DATA[78], (byte) STRING_DATA[9], (byte) STRING_DATA[19]),
				userSession.getTableKeyA());
		params.put(
				decodeString(179, (byte) STRING_DATA[99], (byte) STRING_DATA[74]),
				DeviceUtils.getDeviceUuid());

		try {

			// Errors thrown while starting the post are dropped. The response goes to
			// InfoResponseHandler with this fragment.
			client.post(
					ServerOverride.url(decodeString((short) (stringMask & 0x39c), (byte) -STRING_DATA[69], (byte) STRING_DATA[104])),
					params, new InfoResponseHandler(
							OtherUserProfileFragment.this));
		} catch (Exception e) {

		}
	}

	/**
	 * Starts ReportAbuseTask with OtherUserReportCallback receiving the outcome.
	 */
	public void reportAbuse() {

		ReportAbuseTask reportAbuseTask = new ReportAbuseTask(
				getActivity(), new OtherUserReportCallback(
						OtherUserProfileFragment.this));

		String userProfileId = String.valueOf(userId);
		String deviceID = userSession.getUserId();
		// This local userId hides the field from here on. userProfileId was built from the field
		// on the line before, so the profile id and the session id stay distinct.
		String userId = userSession.getUserId();

		String[] params = { userProfileId, deviceID, userId };
		reportAbuseTask.execute(params);

	}

	// Rebuilds a string stored as running differences in STRING_DATA
	private static String decodeString(int index, short length, int seed) {
		// The first character is 122 minus seed. Each later character is the previous one minus
		// the next STRING_DATA byte plus one, reading from index + 5 onward, for length + 1
		// characters in all. For example, with made-up inputs, seed 25 gives 97, and a next byte
		// of -1 makes the second 99.
		int value = 122 - seed;
		int position = index + 4;
		int size = length + 1;
		int offset = 0;
		byte[] data = STRING_DATA;
		byte[] result = new byte[size];
		int last = size - 1;
		if (data == null) {
			value = last + -position + 1;
		}
		while (true) {
			result[offset] = (byte) value;
			if (offset == last) {
				// The high-byte-zero String constructor turns each byte into one char, so negative
				// bytes become chars 128 to 255. intern returns the pooled instance.
				return new String(result, 0).intern();
			}
			offset++;
			position++;
			// position is advanced before the read, so the first byte used is at index + 5.
			value = value + -data[position] + 1;
		}
	}

}

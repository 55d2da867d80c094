/*
 * Runs the profile screen. It inflates the profile layout, fills its labels and check boxes from
 * UserPrefs, lets the user pick age, country, interest, relationship or alert mode from list
 * dialogs, and flips privacy and alert check boxes. It changes the profile photo from the camera
 * or gallery, then resizes and uploads it. It also posts the check-in status in the background and
 * retries on a timer while offline. collectAndSave turns the UI back into stored values and a
 * change code for UpdateProfileTask. onCreate must run before onCreateView, which reads prefs and
 * the option arrays; the static members work only after onCreateView has filled them.
 */
package app.chat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class ProfileFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, Refreshable {
	/**
	 * Table read by decodeString. Every decoded string is a running sum over these entries, and
	 * callers derive their arguments from element 7, so changing any byte changes every string
	 * built from it.
	 */
	private static final byte[] keyBytes = {59, 95, -63, -100, -3, 19, -19, 5, -3, 19, -19};

	/**
	 * Set in onCreateView. The static resetProfileImage and the upload toasts use it, so they need
	 * a created view.
	 */
	static Context appContext = null;
	RelativeLayout ageLayout, countryLayout, alertModeLayout,
			interestsLayout, relationshipLayout;
	static ChatDatabase chatDatabase = null;
	private static int pendingCounter = 72;
	View rootView;
	ImageButton  albumButton;
	/**
	 * Static so that the static resetProfileImage can reach the view. Set in onCreateView.
	 */
	static ImageView profilePicView;
	/**
	 * Recreated as empty lists on each onCreateView, replaced by setAlbumLists, and passed to the
	 * album activity.
	 */
	static ArrayList<String> imagePaths, imageGuids;
	static Button checkinButton;
	TextView ageText, countryText, interestText, relationText,usernameText,alertModeText;
	static String TAG = ProfileFragment.class.getSimpleName();
	CheckBox maleCheck,femaleCheck, friendsOnlyCheck, publicProfileCheck, allowVideoCallCheck,
	allowVoiceCallCheck,receiveNotificationCheck,showLocationCheck, showOnlineCheck,vibrateAlertCheck,voiceAlertCheck;
	LayoutInflater inflater;
	PopupWindow photoPopup = null;
	UserPrefs prefs;
	static Bitmap capturedBitmap = null;
	ActionBarHeader profileTabs;
	/**
	 * Request code that onActivityResult treats as a gallery pick. Camera results are matched
	 * against 1888 instead.
	 */
	static int galleryRequestCode = 1;
	Gif_View progressView;
	String[] ageOptions, interestOptions, relationOptions, countryNames, countryCodes;
	String avatarUrl, checkinText, statusText;;
	/**
	 * Written by fetchCheckinStatus and by the camera result. The upload and save callbacks read
	 * it later to choose their branch, so it reflects the last check, not the current network.
	 */
	Boolean isOnline = false;
	/**
	 * Created only on the offline path of fetchCheckinStatus, and cancelled by the next online
	 * call.
	 */
	PeriodicTimer checkinTimer;
	/**
	 * The offline retry timer calls fetchCheckinStatus again only while this is false.
	 */
	boolean pendingFlag = false;
	NetworkChecker connectivity;
	/**
	 * Overwritten by collectAndSave before it is sent as the field argument of
	 * saveProfileSettings.
	 */
	String pendingChangeCode = "14";
	/**
	 * Stay at 1 unless ActivityTracker has a last location when onCreate runs. They are static, so
	 * a value carries over to later instances.
	 */
	static double latitude = 1, longitude = 1;
	FragmentTabHost tabHost;
	/**
	 * Shown by the alert mode dialog. The picked label goes straight into alertModeText.
	 */
	String[] alertModeOptions={"Night Only","Always Alert"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every step shares one catch. A failure, such as a non-numeric selected-country value,
		// stops setup at that point and leaves the later fields unset.
		try{
			setHasOptionsMenu(true);
			prefs = new UserPrefs(getActivity());
			ageOptions = getActivity().getResources().getStringArray(R.array.age_arrays);
			interestOptions = getActivity().getResources().getStringArray(R.array.interest_arrays);
			relationOptions = getActivity().getResources().getStringArray(R.array.relationship_arrays);
			countryCodes = getResources().getStringArray(R.array.country_arrays);
			// The context is given to ActivityTracker before getLastLocation is asked for a fix.
			ActivityTracker.setContext(getActivity());
			Location loc = ActivityTracker.getLastLocation();
			if(loc!=null){
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}
			// Only two choices are offered: the private label and the user's selected country.
			// collectAndSave maps index 0 and 1 back to stored values.
			countryNames = new String[2];
			// The stored selected country is parsed as an index into country_arrays. Each entry is
			// split on "__", and only the first part is shown, so an entry "A__B" displays "A".
			String[] codesAndNames = countryCodes[Integer.parseInt(prefs.getSelectedCountry())].split("__");
			countryNames[0] = getResources().getString(R.string.key_private);
			countryNames[1] = codesAndNames[0];
			// Posts the check-in status at once, or starts the offline retry timer.
			fetchCheckinStatus();
			// The activity's progress spinner stays on until MainActivity reports its service as
			// bound.
			if (MainActivity.getInstance().isServiceBound()) {
				setLoading(false);
			} else {
				setLoading(true);
			}
		}catch(Exception exc){}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		try{
			// profileTabs is built by setupTabs in onCreateView. The Save action is hidden here
			// and shown again by onCheckedChanged when a box changes. The catch covers the case
			// where the header does not exist.
			profileTabs.setActionVisibility(View.INVISIBLE);
		}catch(Exception exc){
			
		}
	}
	
	/**
	 * Shows or hides the activity's indeterminate progress in the action bar.
	 */
	public void setLoading(boolean show) {
		getActivity().setProgressBarIndeterminateVisibility(show);
	}
	/**
	 * Picks the check-in text, using the stored value when it is non-empty and the resource
	 * default otherwise. When connected, it cancels any retry timer and sends location, avatar,
	 * text, status and user key through SaveLocationTask. When offline, it stores the text and
	 * schedules a PeriodicTimer that calls this method again, so the cycle repeats until a check
	 * finds the network up.
	 */
	public void fetchCheckinStatus(){	
		checkinText = App.getInstance().getResources().getString(R.string.checkin_txt);
		UserPrefs prefs = new UserPrefs(App.getInstance());
		// This local hides the statusText field. The status sent is the stored username value, not
		// the field set in onCreateView.
		String statusText = prefs.getTableKeyH();
		if(!prefs.getTableKeyC().equals(""))
			checkinText = prefs.getTableKeyC();

		String checkinTextTemp = checkinText;
		try{
			// Both strings are URI-encoded here, then Base64-encoded in the execute call. The text
			// stored in prefs stays raw.
			checkinTextTemp = Uri.encode(checkinTextTemp);
			statusText = Uri.encode(statusText);
		}catch(Exception exc){}

		connectivity = new NetworkChecker(App.getAppContext());
		isOnline = connectivity.isConnected();
		if(isOnline){
			try{
			
			// checkinTimer is null on the first online call. The catch absorbs that as well as any
			// cancel failure.
			checkinTimer.cancel();
		}
		catch (Exception e)
		{
			
		}
			// Argument order is fixed: latitude, longitude, avatar key, encoded check-in text,
			// encoded status, user key.
			new SaveLocationTask(getActivity(),new ShowHideCallback() {
				
				@Override
				public void onShow() {
				}

				@Override
				public void onHide() {
					try{
			 checkinText = App.getInstance().getResources().getString(R.string.checkin_txt);
			 String checkinTextTemp = checkinText; 
			 
			 // After the task finishes, the stored check-in text goes back to the resource
			 // default, so the next call sends the default unless the user sets a new one.
			 prefs.setTableKeyC(checkinTextTemp);
					}catch(Exception exc){}
				}
			}).execute(new String[]{""+latitude,""+longitude,prefs.getTableKeyI(),AppUtils.base64Encode(checkinTextTemp),AppUtils.base64Encode(statusText),prefs.getTableKeyA()});
		}
		else{
			prefs.setTableKeyC(checkinText);
			// The first argument is passed unchanged to PeriodicTimer; its unit depends on that
			// class. Each firing that finds the network still down creates another timer here.
			checkinTimer = new PeriodicTimer(70L,
					new ShowHideCallback() {

						@Override
						public void onShow() {
						}

						@Override
						public void onHide() {
							if (!pendingFlag) {
								fetchCheckinStatus();
							}

						}
					});
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that later code can inflate views without asking the activity again.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_profile1, container, false);
		// Stores the activity in the static field for resetProfileImage and the toasts.
		appContext = getActivity();
		// The header must exist before onActivityCreated hides its action.
		setupTabs();
		imagePaths = new ArrayList<String>();
		imageGuids = new ArrayList<String>();
		albumButton = (ImageButton) rootView.findViewById(R.id.button_album);
		profilePicView = (ImageView) rootView.findViewById(R.id.imageView_profile_pic);
		progressView = (Gif_View)rootView.findViewById(R.id.progressBar1);
		countryLayout = (RelativeLayout)rootView.findViewById(R.id.country_layout);
		ageLayout = (RelativeLayout)rootView.findViewById(R.id.age_layout);
		interestsLayout = (RelativeLayout)rootView.findViewById(R.id.interests_layout);
		relationshipLayout = (RelativeLayout)rootView.findViewById(R.id.realationship_layout);
		alertModeLayout = (RelativeLayout)rootView.findViewById(R.id.alertmode_layout);
		ageText = (TextView)rootView.findViewById(R.id.textView_setage);
		countryText = (TextView)rootView.findViewById(R.id.textView_setcountry);
		interestText = (TextView)rootView.findViewById(R.id.textView_setinterests);
		relationText = (TextView)rootView.findViewById(R.id.textView_setrelationship);
		usernameText = (TextView)rootView.findViewById(R.id.textView_qbusername);
		checkinButton = (Button)rootView.findViewById(R.id.button_checkinstatus);
		alertModeText = (TextView)rootView.findViewById(R.id.textView_alertmode_value);
			
		// Shows the stored check-in text on the button when one exists. Otherwise the layout text
		// stays.
		if(!prefs.getTableKeyC().equals(""))
			checkinButton.setText(prefs.getTableKeyC());
		
		// Lets a long check-in text scroll inside the button instead of being cut off.
		checkinButton.setMovementMethod(new ScrollingMovementMethod());
		maleCheck = (CheckBox)rootView.findViewById(R.id.checkBox_male);
		femaleCheck = (CheckBox)rootView.findViewById(R.id.checkBox_female);
		friendsOnlyCheck = (CheckBox)rootView.findViewById(R.id.checkBox_friendsonly);
		publicProfileCheck = (CheckBox)rootView.findViewById(R.id.checkBox_publicprofile);
		allowVideoCallCheck = (CheckBox)rootView.findViewById(R.id.checkBox_allowvideocall);
		showLocationCheck = (CheckBox)rootView.findViewById(R.id.checkBox_showmyloc);
		showOnlineCheck = (CheckBox)rootView.findViewById(R.id.checkBox_showmeonlin);
		vibrateAlertCheck = (CheckBox) rootView.findViewById(R.id.checkBox_vibratealert);
		voiceAlertCheck = (CheckBox)rootView.findViewById(R.id.checkBox_voicealert);
		allowVoiceCallCheck = (CheckBox)rootView.findViewById(R.id.checkBox_allowvoicecall);
		receiveNotificationCheck = (CheckBox)rootView.findViewById(R.id.checkBox_receivenotification);
		ageLayout.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
		interestsLayout.setOnClickListener(this);
		relationshipLayout.setOnClickListener(this);
		alertModeLayout.setOnClickListener(this);
		checkinButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		profilePicView.setOnClickListener(this);
		// These listeners are attached before applyProfileState runs. Each setChecked there that
		// changes a box therefore also runs onCheckedChanged, which reveals Save and, for gender,
		// toggles the other box.
		maleCheck.setOnCheckedChangeListener(this);
		femaleCheck.setOnCheckedChangeListener(this);
		friendsOnlyCheck.setOnCheckedChangeListener(this);
		publicProfileCheck.setOnCheckedChangeListener(this);
		allowVideoCallCheck.setOnCheckedChangeListener(this);
		showLocationCheck.setOnCheckedChangeListener(this);
		showOnlineCheck.setOnCheckedChangeListener(this);
		vibrateAlertCheck.setOnCheckedChangeListener(this);
		voiceAlertCheck.setOnCheckedChangeListener(this);
		allowVoiceCallCheck.setOnCheckedChangeListener(this);
		receiveNotificationCheck.setOnCheckedChangeListener(this);
		chatDatabase = ChatDatabase.getInstance(getActivity());
		String getdefaultVoiceCall=prefs.getVoiceAlert();
		String getDefaultVibrateOption=prefs.getVibrateAlert();
		String getalertmode=prefs.getAlertMode();
		String username = prefs.getTableKeyH();
		avatarUrl = prefs.getTableKeyI();
		// Sets the statusText field. fetchCheckinStatus uses its own local of the same name
		// instead.
		statusText = prefs.getCustomObjectId();
		
		
		String gender = prefs.getTableKeyD();
		String age = prefs.getAge();
		String country = prefs.getCountry();
		
		String interest = prefs.getInterests();
		
		 String relationship = prefs.getRelationship();
		String friendsOnly = prefs.getFriendsOnly();
		String profileVisibility = prefs.getPublicProfile();
		String allowVideo = prefs.getAlloVideoCall();
		String allowVoiceCall=prefs.getAllowVoiceCall();
		
		String showMeOnline = prefs.getShowMeOnline();
		String showMyLoc = prefs.getShowMyLoc();
		String receiveNotif = prefs.getReceiveNotification();
		// Pushes the stored values into the text views and check boxes. The stored strings must be
		// numeric where indexes are expected, or parseInt throws out of onCreateView.
		applyProfileState(gender, age, country, interest,
				 relationship,
				friendsOnly, profileVisibility, allowVideo,
				allowVoiceCall,
				showMeOnline, showMyLoc, receiveNotif);
		
		
		alertModeText.setText(getalertmode);
		usernameText.setText(username);
		// The voice alert box is checked when the stored value matches the first decoded string
		// and cleared when it matches the second. Any other value leaves the layout default.
		// onCheckedChanged writes these same two strings, so the pairs must stay in step.
		if(getdefaultVoiceCall.equals(decodeString((byte) (keyBytes[7] - 1), 51, (byte) (keyBytes[7] + 1)).intern())){
			
			voiceAlertCheck.setChecked(true);
		}
		else if(getdefaultVoiceCall.equals(decodeString((byte) (keyBytes[7] - 1), (byte) ((byte) (keyBytes[7] - 1) | 48), (byte) (keyBytes[7] + 1)).intern())){
			
			voiceAlertCheck.setChecked(false);
		}
		// Checks the vibrate box when the stored vibrate value equals the same "on" string that
		// onCheckedChanged writes.
		if(getDefaultVibrateOption.equals(decodeString((byte) (keyBytes[7] - 1), 51, (byte) (keyBytes[7] + 1)).intern())){
			
			vibrateAlertCheck.setChecked(true);
		}
		else if(getdefaultVoiceCall.equals(decodeString((byte) (keyBytes[7] - 1), (byte) ((byte) (keyBytes[7] - 1) | 48), (byte) (keyBytes[7] + 1)).intern())){
			
			vibrateAlertCheck.setChecked(false);
		}
		
		// Loads the avatar by its stored key through ImageLoader with the shared user options.
		// Loading runs asynchronously and fills profilePicView when done.
		ImageLoader.getInstance().displayImage(UrlHelper.buildFullUrl(prefs.getTableKeyI()), profilePicView, ImageOptions.userOptions);
		return rootView;
	}
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // The tab host is dropped with the view so that no reference to the old view hierarchy
	    // outlives it.
	    tabHost = null;
	}
	/**
	 * Opens a styled dialog that lists the values. Item clicks go to PickItemClickListener, which
	 * is given the target TextView, the values and the dialog.
	 */
	public void showOptionDialog(String key, String[] values,
			TextView textView) {

		final Dialog dialog = new Dialog(getActivity(),R.style.cust_dialog);
		dialog.setContentView(R.layout.dialogs);
		dialog.setTitle(key);
		ListView list = (ListView) dialog.findViewById(R.id.listView_dialogs);
		list.setOnItemClickListener(new PickItemClickListener(this,textView,values,dialog));

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		// Setting the animation on the window attributes before show makes the dialog open with
		// it.
		wmlp.windowAnimations = R.style.Animations_SmileWindow;
		list.setAdapter(new ArrayAdapter(getActivity(),R.layout.simple_list_item,R.id.text1, values));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent profileIntent ;
		// Clicks are dispatched by view id. An id that matches no case is ignored.
		switch (v.getId()) {
		
		case R.id.imageView_profile_pic:
			showPhotoPopup();
			break;
		
		case R.id.button_checkinstatus:
			((MainActivity) getActivity()).setListener(this);
			openCheckin();
			break;
		
		// Opens the album at position 0 with the current path and guid lists. "optionmenu" is
		// passed as true.
		case R.id.button_album:
			profileIntent = new Intent(getActivity(),
					ImagePagerOtheruserActivity.class);
			profileIntent.putExtra(ChatConstants.imageKey, imagePaths);
			profileIntent.putExtra(ChatConstants.imagePositionKey,0);
			profileIntent.putExtra("image_guid", imageGuids);
			profileIntent.putExtra("optionmenu", true);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(profileIntent);
			break;
			
		case R.id.age_layout:
			showOptionDialog(getResources().getString(
					R.string.key_sel_age), ageOptions, ageText);
			break;
		
			
		case R.id.country_layout:
			// The country dialog offers only the two entries built in onCreate.
			showOptionDialog(getResources().getString(
					R.string.key_sel_country), countryNames, countryText);
			break;
			
		case R.id.interests_layout:
			showOptionDialog(getResources().getString(
					R.string.key_sel_interest), interestOptions, interestText);
			break;
			
		case R.id.realationship_layout:
			showOptionDialog(getResources().getString(
					R.string.key_sel_relation), relationOptions, relationText);
			break;
			
		case R.id.alertmode_layout:
			showOptionDialog("Select Alert Mode", alertModeOptions, alertModeText);
					break;
		}
	}
	/**
	 * Builds a full-width popup with take-photo, gallery, delete and cancel buttons, and anchors
	 * it to the bottom of the window through relationText. Its reference is kept so that
	 * onActivityResult can dismiss it after a photo is chosen.
	 */
	public void showPhotoPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_layout,null);
		photoPopup = new PopupWindow(popupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		photoPopup.setTouchable(true);
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		Button takePhotoButton = (Button) popupView.findViewById(R.id.button_takephoto);
		LinearLayout deletePicLayout = (LinearLayout) popupView.findViewById(R.id.deleteprofile_pic_layout);
		// The delete row is shown only while prefs say a profile image exists.
		if(prefs.getIsProfileImage())
		{
			deletePicLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			deletePicLayout.setVisibility(View.GONE);
		}
		Button photoGalleryButton = (Button) popupView.findViewById(R.id.button_photogallery);
		Button cancelButton = (Button) popupView.findViewById(R.id.button_cancel);
		Button deletePicButton = (Button) popupView.findViewById(R.id.button_deleteprofilepic);
		
		deletePicButton.setOnClickListener(new EditClickListener(this));
		takePhotoButton.setOnClickListener(new TakePhotoListener(this));
		photoGalleryButton.setOnClickListener(new PhotoGalleryListener(this));
		cancelButton.setOnClickListener(new CancelPopupListener(this));
		photoPopup.showAtLocation(relationText, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Resizes the chosen file to fit 300×300 into the profile image folder, then uploads it when
	 * MainActivity's service is bound. If the service is not bound, the resize result is dropped
	 * with no message. A failed resize shows a long toast, and a failed upload a short one.
	 */
	public void uploadPhoto(String filePath)
	{
		
			
			// The file name comes from the clock, so a time of 1000 ms gives "QBIMG_1000.jpg". Two
			// uploads in the same millisecond would share a name.
			final String uploadFileName = "QBIMG_" + System.currentTimeMillis()+ ".jpg";
			ImageResizer resizeTask = new ImageResizer(getActivity());
			String path = getPhotoFilePath(uploadFileName);
			resizeTask.resizeImage(300.0f, 300.0f, filePath, uploadFileName,path, new ResizeTaskCallback() {
						@Override
						public void onResizeCompleted(Bitmap bmp,
								boolean status) {
							if (status) {
								if (MainActivity.getInstance().isServiceBound()) {
									new UploadImageTask(getActivity(),new UpdateTaskCallback() {
														@Override
														public void onTaskCompleted(boolean status,
																String filename) {
															if (status) {
																// On success the returned file name replaces the
																// stored avatar key, and the radial timer is
																// cancelled.
																prefs.setTableKeyI(filename);
																try{
																	
																	RadialTimer.getInstance().cancel();
																}catch(Exception exc){}
																// Only when the last connectivity check was online
																// is the view reset to the placeholder and the image
																// flag, chat profile and sync status updated.
																if (isOnline) {
																	ProfileFragment.resetProfileImage();
																	prefs.setIsProfileImage(false);
																	prefs.setChatProfile(ChatConstants.profileIconDummy);
																	
					
																	prefs.setDbStatus(DatabaseStatus.SYNCED);
																}
															} else {
																DialogUtils.showShortToast(appContext,
																		ChatConstants.pleaseTryAgainKey);
															}
															}
														}).execute(getPhotoFilePath(uploadFileName),prefs.getTableKeyI());
									}
												} else {
													DialogUtils.showLongToast(appContext, ChatConstants.pleaseTryAgainKey);
												}
											}
					
									});
	}
	/**
	 * Handles the gallery pick (request code 1) and the camera capture (1888). Both show the
	 * progress view, dismiss the popup, and pass a file path to uploadPhoto. Any exception, such
	 * as a null cursor or a missing extra, is swallowed by the outer catch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if(requestCode == galleryRequestCode)
			{
				if(resultCode == Activity.RESULT_OK && data!=null)
				{
					progressView.setVisibility(View.VISIBLE);
				 		Uri selectedImageUri = data.getData();
						byte keyByte = keyBytes[7];
						// The single column to read is named by a decoded string built from
						// element 7 of the key table.
						String[] filePathColumn = {decodeString((short) 0, keyByte, (byte) (keyByte - 3)).intern()};
        				Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
        				// Only the first row of the query result is read, and the cursor is closed
        				// before the upload starts.
        				cursor.moveToFirst();

        				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        				String filePath = cursor.getString(columnIndex);
				        cursor.close();
						uploadPhoto(filePath);
						
										if (photoPopup != null) {
											photoPopup.dismiss();
											photoPopup = null;
				}
										// Returning here stops a gallery result from also being
										// checked against the camera request code.
										return;
				}
			}
			// camera capture
			if(requestCode == 1888)
			{
				if(resultCode == Activity.RESULT_OK)
				{ 
					progressView.setVisibility(View.VISIBLE);
				
					// The captured image is read from the result extras under a decoded key.
					capturedBitmap  = (Bitmap) data.getExtras().get(decodeString((short) 1, 0, (byte) -1).intern());
					// Connectivity is checked again, so the upload callback sees the current
					// state.
					connectivity = new NetworkChecker(getActivity());
					isOnline = connectivity.isConnected();
					if (photoPopup != null) {
						photoPopup.dismiss();
						photoPopup = null;
					}
				    // The bitmap is inserted through UrlHelper to get a Uri. That Uri is then
				    // resolved to a file path, because uploadPhoto takes a path.
				    Uri uri = UrlHelper.insertBitmap(getActivity().getApplicationContext(), capturedBitmap); 
			        File outFile = new File(UrlHelper.getImagePath(getActivity().getApplicationContext(),uri));
					uploadPhoto(outFile.getPath());
					
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Most cases only reveal the header's Save action. The gender boxes act as a pair: unchecking
	 * one checks the other. Checking male unchecks female, which re-enters here with female off
	 * and calls maleCheck.setChecked(true); male is already checked, so no further event fires.
	 * The two alert boxes write to prefs at once and do not reveal Save.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		 
		case R.id.checkBox_male:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			if(maleCheck.isChecked())
			{
				femaleCheck.setChecked(false);
			}
			else
			{
				femaleCheck.setChecked(true);
			}
			break;
		
		case R.id.checkBox_female:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			if(femaleCheck.isChecked())
			{
				maleCheck.setChecked(false);
			}
			else
			{
				maleCheck.setChecked(true);
			}
			break;
			
		case R.id.checkBox_friendsonly:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			break;
		
		
		case R.id.checkBox_publicprofile:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			break;
			
		case R.id.checkBox_allowvoicecall:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			break;
			
		case R.id.checkBox_allowvideocall:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			break;
			
		case R.id.checkBox_showmyloc:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			if(showLocationCheck.isChecked())
			{
			
				// Asks ActivityTracker for a location when the box is turned on. The callback
				// ignores the location it receives.
				ActivityTracker.requestLocation(getActivity(),new LocationCallback(){

					@Override
					public void onLocationAvailable(Location location) {
					}});
			}
			break;
		
		case R.id.checkBox_showmeonlin:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			showOnlineCheck.isChecked();
			break;
		
		case R.id.checkBox_receivenotification:
			try{
				profileTabs.setActionVisibility(View.VISIBLE);
			}catch(Exception exc){}
			break; 
		
		case R.id.checkBox_voicealert:
			if (voiceAlertCheck.isChecked()) {
				// Stores the same "on" string that onCreateView compares against when it restores
				// the box.
				prefs.setVoiceAlert(decodeString((byte) (keyBytes[7] - 1), 51, (byte) (keyBytes[7] + 1)).intern());
			}else{
				byte keyByte = (byte) (keyBytes[7] - 1);
				// The "off" string uses the same first and third arguments as the "on" string; its
				// second argument is element 7 minus 1, ORed with 48.
				prefs.setVoiceAlert(decodeString(keyByte, (byte) (keyByte | 48), (byte) (keyBytes[7] + 1)).intern());
			};break;
		
		case R.id.checkBox_vibratealert:
			if (vibrateAlertCheck.isChecked()) {
				prefs.setVibrateAlert(decodeString((byte) (keyBytes[7] - 1), 51, (byte) (keyBytes[7] + 1)).intern());
			}else{
				byte keyByte = (byte) (keyBytes[7] - 1);
				prefs.setVibrateAlert(decodeString(keyByte, (byte) (keyByte | 48), (byte) (keyBytes[7] + 1)).intern());
			};break;
		}
	}

	/**
	 * Maps stored values to UI state. Age, interest and country are indexes into the resource
	 * arrays, except for the private-age constant. Relationship and the boolean settings are
	 * matched against ChatConstants pairs. A value that matches neither entry of a pair leaves
	 * that control unchanged. Out-of-range or non-numeric indexes throw to the caller.
	 */
	public void applyProfileState(String gender, String age, String country, String interest,
			 String relationship, String friendsOnly, String profileVisibility, String allowVideo,
			 String voiceCall , String showMeOnline, String showMyLoc, String receiveNotif){
		if (age.equals( ChatConstants.agePrivate))
			ageText.setText(getResources().getString(
					R.string.newkey_private));
		else
			ageText.setText(ageOptions[Integer.parseInt(age)]);
		// Country values above 200 are replaced by a fixed decoded index before the lookup, so
		// values such as 999 never index the array directly.
		if (Integer.parseInt(country) > 200){
			byte keyByte = (byte) (keyBytes[7] - 1);
			country = decodeString(keyByte, (byte) (keyByte | 48), (byte) (keyBytes[7] + 1)).intern();
		}
		interestText.setText(interestOptions[Integer.parseInt(interest)]);
		// As in onCreate, only the part before "__" is shown.
		String[] codesAndNames = countryCodes[Integer.parseInt(country)].split("__");
		countryText.setText(codesAndNames[0]);
        // Only genderMaleAlt checks the male box here. collectAndSave produces genderMale when
        // male is checked.
        if( gender.equals(ChatConstants.genderMaleAlt)){
        	maleCheck.setChecked(true);
        } else if (gender.equals(ChatConstants.genderFemale)) {
        	femaleCheck.setChecked(true);
        }
        if (relationship.equals(ChatConstants.relationPrivate)) {
			relationText.setText(getResources().getString(
					R.string.newkey_private));
		} else {
			if (relationship.equals(ChatConstants.relationTwo)) {
				relationText.setText(relationOptions[2]);
			} else {
				if (relationship.equals(ChatConstants.relationOne)) {
					relationText.setText(relationOptions[1]);
				}
			}

		}
        if( friendsOnly.equals(ChatConstants.friendsOnlyTrue)){
        	friendsOnlyCheck.setChecked(true);
        } else {
        	if( friendsOnly.equals(ChatConstants.friendsOnlyFalse)){
            	friendsOnlyCheck.setChecked(false);
            }
        }
        if( profileVisibility.equals(ChatConstants.publicProfileTrue)){
        	publicProfileCheck.setChecked(true);
        } else {
        	if( profileVisibility.equals(ChatConstants.publicProfileFalse)){
        		publicProfileCheck.setChecked(false);
            }
        }
        if( allowVideo.equals(ChatConstants.allowVideoCallTrue)){
        	allowVideoCallCheck.setChecked(true);
        } else {
        	if( allowVideo.equals(ChatConstants.allowVideoCallFalse)){
        		allowVideoCallCheck.setChecked(false);
            }
        }  
        if( voiceCall.equals(ChatConstants.allowVoiceCallTrue)){
        	allowVoiceCallCheck.setChecked(true);
        } else {
        	if( voiceCall.equals(ChatConstants.allowVoiceCallFalse)){
        		allowVoiceCallCheck.setChecked(false);
            }
        }     
        if( showMyLoc.equals(ChatConstants.showMyLocTrue)){
        	showLocationCheck.setChecked(true);
        } else {
        	if( showMyLoc.equals(ChatConstants.showMyLocFalse)){
        		showLocationCheck.setChecked(false);
            }
        }   
        if( showMeOnline.equals(ChatConstants.showMeOnlineTrue)){
        	showOnlineCheck.setChecked(true);
        } else {
        	if( showMeOnline.equals(ChatConstants.showMeOnlineFalse)){
        		showOnlineCheck.setChecked(false);
            }
        }    
        if( receiveNotif.equals(ChatConstants.receiveNotifTrue)){
        	receiveNotificationCheck.setChecked(true);
        } else {
        	if( receiveNotif.equals(ChatConstants.receiveNotifFalse)){
            	receiveNotificationCheck.setChecked(false);
            }
        }     
	}
	
	/**
	 * Sends the profile through UpdateProfileTask, with the country shifted: 0 becomes 999, a
	 * positive n becomes n−1 (so "5" is sent as "4"), and negatives pass unchanged. The unshifted
	 * country is what gets stored. On completion the same values are written to prefs. Offline,
	 * the sync status is also set to NOT_SYNCED_PROFILE_ONLY so the change can be pushed later. A
	 * non-numeric country throws before the task starts, and the catch leaves the progress dialog
	 * up.
	 */
	public void saveProfileSettings(final String id,String field, String gender, String age,
			String country, String interest, String relationship,
			String friendsOnly, String profileVisibility, String allowVideo,String allowVoiceCallCheck,
			 String showMyLoc,
			String showMeOnline, String receiveNotif)
	{
		try{

			App.getInstance().showProgress(getActivity());

			
			int countryInt = Integer.parseInt(country);

				if (countryInt == 0)
					countryInt = 999;
				else
					if (countryInt > 0)
						countryInt--;
			String adjustedCountry = countryInt + "";	
			new UpdateProfileTask(getActivity(),new IntCallback() {
				
				// The task has read the reply: onComplete is a success, onResult(0) a failure.
				@Override
				public void onResult(int result) {
					// Hides the progress dialog without writing anything to prefs.
					App.getInstance().hideProgress();
				}

				@Override
				public void onComplete() {
					try{
						boolean status = true;
						if(status)
						{
							if(isOnline)
							{
								// Writes happen in the callback, so prefs keep their old values
								// until the task reports completion.
								prefs.setAlloVideoCall(allowVideo);
								prefs.setAllowVoiceCall(allowVoiceCallCheck);
								prefs.setAge(age);
								prefs.setPublicProfile(profileVisibility);
								prefs.setFriendsOnly(friendsOnly);
								prefs.setShowMeOnline(showMeOnline);
								prefs.setShowMyLoc(showMyLoc);
								prefs.setReceieveNotification(receiveNotif);
								prefs.setCountry(country);
								prefs.setInterests(interest);
								prefs.setRelationship(relationship);
							}
							else
							{
								prefs.setDbStatus(DatabaseStatus.NOT_SYNCED_PROFILE_ONLY);
								prefs.setAllowVoiceCall(allowVoiceCallCheck);
								prefs.setAlloVideoCall(allowVideo);
								prefs.setAge(age);
								prefs.setPublicProfile(profileVisibility);
								prefs.setFriendsOnly(friendsOnly);
								prefs.setShowMeOnline(showMeOnline);
								prefs.setShowMyLoc(showMyLoc);
								prefs.setReceieveNotification(receiveNotif);
								prefs.setCountry(country);
								prefs.setInterests(interest);
								prefs.setRelationship(relationship);
							}
						}
						App.getInstance().hideProgress();
					}
					catch(Exception exc){}
				}
			}).execute(new String[]{id,field,gender,age,adjustedCountry,interest,relationship,friendsOnly,profileVisibility,allowVideo,allowVoiceCallCheck,showMyLoc,showMeOnline,receiveNotif});
		}catch(Exception exc){}
	}

	/**
	 * Reads the UI back into stored-format values. Unmatched age, interest or country text keeps
	 * the private label string. It compares each value with prefs to choose a change code, then
	 * calls saveProfileSettings with the user key from prefs.
	 */
	public void collectAndSave() {
		String genderValue = ChatConstants.genderMaleAlt;
        String ageValue = getResources().getString(
				R.string.newkey_private);
        String countryValue = getResources().getString(
				R.string.newkey_private);
        String interestValue = getResources().getString(
				R.string.newkey_private);
        String relationshipValue = getResources().getString(
				R.string.newkey_private);

        // genderMaleAlt is the default when neither box is checked.
        if( maleCheck.isChecked()){
        	genderValue = ChatConstants.genderMale;
        } else{
        	if( femaleCheck.isChecked()){
        		genderValue =  ChatConstants.genderFemale;
        	}
        }
       
        // Reverses the two-entry country list: index 0 stores "0", and index 1 stores the prefs'
        // selected country rather than "1".
        for( int i = 0; i < countryNames.length; i++)
        {
        	if( countryText.getText().toString().equals(countryNames[i]))
        	{
        		countryValue = String.valueOf(i);
        		if (i == 1) {
					countryValue = prefs.getSelectedCountry();
				}
        		break;
        	}
        }
        for( int i = 0; i < interestOptions.length; i++)
        {
        	if( interestText.getText().toString().equals(interestOptions[i]))
        	{
        		interestValue = String.valueOf(i);
        		break;
        	}
        }
        
        for( int i = 0; i < ageOptions.length; i++)
        {
        	if( ageText.getText().toString().equals(ageOptions[i]))
        	{
        		ageValue = String.valueOf(i);
        		break;
        	}
        }
        
        
    	String friendsOnlyValue = ChatConstants.friendsOnlyFalse;
        if( friendsOnlyCheck.isChecked())
        {
        	friendsOnlyValue = ChatConstants.friendsOnlyTrue;
        } 
        
    	String allowVideoValue = ChatConstants.allowVideoCallFalse;
        if( allowVideoCallCheck.isChecked())
        {
        	allowVideoValue = ChatConstants.allowVideoCallTrue;
        } 
        String AlowVoiceCall=ChatConstants.allowVoiceCallFalse;
        if (allowVoiceCallCheck.isChecked())
        {
			AlowVoiceCall=ChatConstants.allowVoiceCallTrue;
		}
        
        String visibilityValue = ChatConstants.publicProfileFalse;
        if( publicProfileCheck.isChecked())
        {
        	visibilityValue = ChatConstants.publicProfileTrue;
        } 
        
        String receiveNotifValue = ChatConstants.receiveNotifFalse;
        if( receiveNotificationCheck.isChecked())
        {
        	receiveNotifValue = ChatConstants.receiveNotifTrue;
        } 
        
        String showMeOnlineValue = ChatConstants.showMeOnlineFalse;
        if( showOnlineCheck.isChecked())
        {
        	showMeOnlineValue = ChatConstants.showMeOnlineTrue;
        } 
        
        String showMyLocValue = ChatConstants.showMyLocFalse;
        if( showLocationCheck.isChecked())
        {
        	showMyLocValue = ChatConstants.showMyLocTrue;
        } 
        
        if(relationText.getText().toString().equals(getResources().getString(
    			R.string.newkey_private)))
        	relationshipValue = ChatConstants.relationPrivate;
        else
        	if(relationText.getText().toString().equals(relationOptions[1]))
            	relationshipValue = ChatConstants.relationOne;
        	else
        		if(relationText.getText().toString().equals(relationOptions[2]))
        			relationshipValue = ChatConstants.relationTwo;
        // The first && group covers profile fields only; the parenthesised || covers settings. So
        // this branch runs only when all profile fields match and at least one setting differs.
        if( prefs.getTableKeyD().equals(genderValue) &&
        	prefs.getAge().equals(ageValue) && 
        	prefs.getInterests().equals(interestValue) &&
        	prefs.getCountry().equals(countryValue) &&
        	prefs.getRelationship().equals(relationshipValue) &&
        	( prefs.getFriendsOnly().equals(friendsOnlyValue) == false ||
	        	prefs.getPublicProfile().equals(visibilityValue) == false ||
	        	prefs.getAlloVideoCall().equals(allowVideoValue) == false ||
	        	prefs.getAllowVoiceCall().equals(AlowVoiceCall)==false ||
	        	prefs.getShowMyLoc().equals(showMyLocValue) == false ||
	        	prefs.getShowMeOnline().equals(showMeOnlineValue) == false ||
	        	prefs.getReceiveNotification().equals(receiveNotifValue) == false)) {
        	// only settings changed
        	int count = 0;
			if (!prefs.getFriendsOnly().equals(friendsOnlyValue)) {
				count++;
				pendingChangeCode = ChatConstants.friendsOnlyChangedKey;
			}
			if (!prefs.getPublicProfile().equals(visibilityValue)) {
				count++;
				pendingChangeCode = ChatConstants.publicProfileChangedKey;
			}
			if (!prefs.getAlloVideoCall().equals(allowVideoValue)) {
				count++;
				pendingChangeCode = ChatConstants.allowVideoCallChangedKey;
			}
			if (!prefs.getAllowVoiceCall().equals(AlowVoiceCall)) {
				count++;
				pendingChangeCode = ChatConstants.allowVoiceCallChangedKey;
			}
			if (!prefs.getShowMyLoc().equals(showMyLocValue)) {
				count++;
				pendingChangeCode = ChatConstants.showMyLocChangedKey;
			}
			if (!prefs.getShowMeOnline().equals(showMeOnlineValue)) {
				count++;
				pendingChangeCode = ChatConstants.showMeOnlineChangedKey;
			}
			if (!prefs.getReceiveNotification().equals(receiveNotifValue)) {
				count++;
				pendingChangeCode = ChatConstants.receiveNotifChangedKey;
			}
			// At least one setting differs here, so count is 1 or more. For example, friends-only
			// and show-location both changing gives count 2, which yields multipleSettingsKey.
			if(count != 1)
				pendingChangeCode = ChatConstants.multipleSettingsKey;
        }
        else if( (prefs.getTableKeyD().equals(genderValue) &&
	        	prefs.getAge().equals(ageValue) && 
	        	prefs.getInterests().equals(interestValue) &&
	        	prefs.getCountry().equals(countryValue) &&
	        	prefs.getRelationship().equals(relationshipValue)) ||
	        	prefs.getFriendsOnly().equals(friendsOnlyValue) == false ||
	        	prefs.getPublicProfile().equals(visibilityValue) == false ||
	        	prefs.getAlloVideoCall().equals(allowVideoValue) == false ||	
	        	prefs.getAllowVoiceCall().equals(AlowVoiceCall)==false ||
	        	prefs.getShowMyLoc().equals(showMyLocValue) == false ||
	        	prefs.getShowMeOnline().equals(showMeOnlineValue) == false ||
	        	prefs.getReceiveNotification().equals(receiveNotifValue) == false) {
        	// nothing changed, or both profile fields and settings changed
        	pendingChangeCode = ChatConstants.mixedChangeKey;
        }
        else {
        	// only profile fields changed
        	int count = 0;
        	
        	if (!prefs.getTableKeyD().equals(genderValue)) {
				count++;
				pendingChangeCode = ChatConstants.genderChangedKey;
			}
			if (!prefs.getAge().equals(ageValue)) {
				count++;
				pendingChangeCode = ChatConstants.ageChangedKey;
			}
			if (!prefs.getInterests().equals(interestValue)) {
				count++;
				pendingChangeCode = ChatConstants.interestChangedKey;
			}
			if (!prefs.getCountry().equals(countryValue)) {
				count++;
				pendingChangeCode = ChatConstants.countryChangedKey;
			}
			if (!prefs.getRelationship().equals(relationText.getText().toString())) {
				count++;
				pendingChangeCode = ChatConstants.relationChangedKey;
			}
			
			
			// count 0 or 2+ gives multipleProfileKey. Exactly one change keeps that field's key.
			if(count != 1)
				pendingChangeCode = ChatConstants.multipleProfileKey;
        }
        

    	saveProfileSettings(prefs.getTableKeyA(),pendingChangeCode, genderValue,
    			ageValue, countryValue, interestValue, relationshipValue,
    			friendsOnlyValue, visibilityValue, allowVideoValue,AlowVoiceCall,
    			showMyLocValue, showMeOnlineValue, receiveNotifValue);
	}
	
	/**
	 * Shows the placeholder avatar and a "deleted" toast. It relies on the static view and context
	 * set in onCreateView and fails before the first view is created.
	 */
	public static void resetProfileImage()
	{
		Drawable drawable =  appContext.getResources().getDrawable(R.drawable.dummyuser);
		profilePicView.setImageDrawable(drawable);
		DialogUtils.showLongToast(appContext, appContext.getResources().getString(R.string.delete_successfully));
	}
	public void openCheckin()
	{
		
		// Hands a new CheckinStatusCallback fragment to MainActivity.showFragment with the flag
		// true.
		MainActivity.showFragment(new CheckinStatusCallback(), true);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}
		
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onStop() {
		super.onStop();	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * Leaves outState untouched, so this fragment adds nothing to the saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	
	}
	/**
	 * Builds the .QBCHAT/QBCHAT_IMAGE/PROFILE_IMAGES folders under external storage, creating any
	 * that are missing. It returns the absolute path plus the name, so "a.jpg" ends up inside
	 * PROFILE_IMAGES. The mkdirs results are not checked.
	 */
	public static String getPhotoFilePath(String fileName)
	{
		String filePath = "";
		File path = new File(Environment.getExternalStorageDirectory(),".QBCHAT");
	    if (!path.exists()) {
	        path.mkdirs();
	    }
	    File imagePath = new File(path.getPath(),"QBCHAT_IMAGE");
	    if (!imagePath.exists()) {
	        imagePath.mkdirs();
	    }
	    File profileImagePath = new File(imagePath.getPath(),"PROFILE_IMAGES");
	    if (!profileImagePath.exists()) {
	        profileImagePath.mkdirs();
	    }
	    
	    filePath = profileImagePath.getAbsolutePath() + "/" + fileName;
	    
	    return filePath;
	}		
	/**
	 * Builds a single-button OK dialog wired to ErrorDialogListener. A fresh dialog is not yet
	 * showing, so it is shown, and the divider color is applied after show.
	 */
	public void showErrorDialog(int title, int message) {
		final Dialog errDialog = DialogUtils.createSingleButtonDialog(getActivity(), title, message, R.string.dlg_ok, new ErrorDialogListener(this));
		if( errDialog.isShowing() == false)
		{
			errDialog.show();
			DialogUtils.applyDividerColor(getActivity(),errDialog);
		}
	}
	/**
	 * Replaces both static references with the caller's lists. onCreateView resets them to empty
	 * lists, so a call made before the view is created is lost.
	 */
	public static void setAlbumLists(ArrayList<String> guids, ArrayList<String> paths)
	{
		imageGuids = guids;
		imagePaths = paths;
	}
	/**
	 * Builds the action bar header with the profile title, a Save action and a CloseCallback for
	 * this fragment, then hides Save until a box changes.
	 */
	public void setupTabs() {
		profileTabs = new ActionBarHeader(getActivity(), ((SherlockFragmentActivity) getActivity()).getSupportActionBar(),getResources().getString(R.string.profile_tab),getResources().getString(R.string.Save),null,0, new CloseCallback(this));
		profileTabs.setActionVisibility(View.INVISIBLE);
		
	}

	
	/**
	 * Rebuilds the header, which hides Save again, and removes the listener set when the check-in
	 * screen was opened.
	 */
	@Override
	public void refresh() {
		setupTabs();
		((MainActivity) getActivity()).clearListener();
	}
    // decryption
 	private static String decodeString(short s, int offset, byte start) {
 		int index = 0;
 		int length = 5 - s;
 		int j = start + 4;
 		int value = 100 - offset;
 		byte[] data = keyBytes;
 		byte[] result = new byte[length];
 		int last = length - 1;

 		// keyBytes is a final array set at load, so this branch is never taken.
 		if (data == null)
 			value = j + value;

 		while (true) {
 			result[index] = (byte) value;
 			j++;
 			if (index == last)
 				return new String(result, 0);
 			index++;
 			value += data[j];
 		}
 	}
}

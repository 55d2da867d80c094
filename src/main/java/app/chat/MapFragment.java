/*
 * Shows other chat users in two lists, a grid filled by the latest-users request and a sliding
 * drawer filled by the nearby-users request, and lets the user filter them or open a profile. The
 * lists are first restored from JSON saved in UserPrefs when the view is built. They are reloaded
 * from the server in onStart when empty or after onCreate, and saved again each time parseUsers
 * gets a non-empty reply. requestUsers sends a query through ApiRequest, and parseUsers turns the
 * returned JSON array into Venue entries, with distances measured from the static stored
 * coordinates. Filter buttons and the nearby button depend on the purchase status, and failures
 * show dialogs.
 */
package app.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.MultiDirectionSlidingDrawer;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapFragment extends BaseFragment implements OnClickListener,Refreshable{
	 String tag = "FragmentMap";
         /**
          * Entries shown by whichever list was filled last; initViews and parseUsers replace it
          * wholesale, and onStart and NetworkReceiver check whether it is empty to decide whether
          * to reload.
          */
         ArrayList<Venue> users;
         /**
          * Shared by all instances; recreated in initViews and cleared at the start of each
          * parseUsers call.
          */
         static ArrayList<Ticket> cachedUsers;
	 GridView gridView;
	ImageButton ageButton,countryButton,interestsButton,genderButton,nearbyButton,handleButton;
	 UserPrefs userSession;
	 ChatDatabase preferences;
	 MultiDirectionSlidingDrawer drawer;
	 Gif_View progressView;
	 int pageIndex=0;
	private View rootView;
	PopupWindow popup =null;
	/**
	 * Last known position, shared by all instances and updated in onCreateView; it is the query
	 * point for nearby requests and the origin for each entry's distance in parseUsers, and both
	 * stay 0.0 until a location is known.
	 */
	static double latitude ;
	static double longitude ;
	Bitmap avatar=null;
	private ListView drawerList;
	LayoutInflater inflater,savedInflater;
	NetworkChecker networkState;
	String[] interestLabels,genderLabels, ageLabels,countryNames,countryEntries;
	ViewGroup savedContainer;
	int loadCounter=0,retryCounter=0;
	/**
	 * Holds the network connectivity result taken in onStart.
	 */
	boolean isPro=false;
	Gson jsonMapper=new Gson();
	GsonBuilder jsonHolder=new GsonBuilder();
	/**
	 * Set in onCreate so the first onStart after creation reloads even when cached lists were
	 * restored.
	 */
	boolean refreshNeeded=false;
	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts reach this fragment only
	 * while it is started.
	 */
	private final BroadcastReceiver networkReceiver = new NetworkReceiver(this);
	/**
	 * Set in onCreate and registered with MainActivity in openProfile so refresh() is called back
	 * on this fragment.
	 */
	MapFragment instance;
	
	/**
	 * Signed deltas read by decryptString; each call walks a run of consecutive entries starting
	 * at index offset + 4.
	 */
	private static final byte[] scrambleTable={71, -25, 95, 24, 2, 14, -13, 9, 5, -4, 12,
                -6, 2, -7, 3, -5, 3, -5, -10, -1, 19, -13, 11,
                -2, 2, 14, -13, 4, 13, -12, 8, -5, 3, 2, -8,
                2, -5, -5, -1, 19, -19, -1, 2, -3, 1, 7, -2, -11,
                -1, 17, -1, 5, 6, -8, -3, 13, -12, 8, 11,
                -19, 11, -11, -1, 17, -1, -1, 19, -19, -1,
                2, 6, -6, 12};

	// Decodes an obfuscated string from scrambleTable
	private static String decryptString(byte offset,byte keyductor,short packLen) {
        // Builds packLen + 1 bytes: the first is 117 - keyductor, and each later byte subtracts
        // the next table entry. For example, packLen 2 with keyductor 17 gives a first byte of 100
        // and reads two entries. The two-argument String constructor puts each byte in the low
        // eight bits of a char with high byte 0, and intern() returns the pooled instance, so
        // equal results share one String.
        byte[] output = new byte[packLen + 1];
        int counter = offset + 4;
        int b = 117 - keyductor;
        if (scrambleTable == null) {
            b += -output.length;
            counter++;
        }
        for (int i = 0; i < output.length; i++) {
            output[i] = (byte) b;
            if (i + 1 < output.length) {
                b += -scrambleTable[counter++];
            }
        }
		return new String(output, 0).intern();
	}
	
	/**
	 * Callers mask it as scrambleKey & 0x174 and & 0x175, which give keys that differ by one, so
	 * the two location flags compared in parseUsers differ in every byte.
	 */
	private static int scrambleKey = 207;
	
	/**
	 * Sends a latest request keyed by the session key and a nearby request at the stored
	 * coordinates, both to the same URL; when the purchase status is false, the pro dialog is also
	 * shown after the nearby request is sent.
	 */
	public void loadUsers(){
		requestUsers("LATEST", userSession.getTableKeyI(), null, null,
				null, "http://www.www.com");
		if (userSession.getPurchaseStatus()) {
			String locationFlag = decryptString((byte) 54, (byte) (scrambleKey & 0x174), (byte) (scrambleTable[44] - 1));
			String currentLatitude = String.valueOf(latitude);
			String currentLongitude = String.valueOf(longitude);
			requestUsers("NEARBY", currentLatitude, currentLongitude, null,
					locationFlag, "http://www.www.com");
		} else{
			String locationFlag = decryptString((byte) 54, (byte) (scrambleKey & 0x174), (byte) (scrambleTable[44] - 1));
			String currentLatitude = String.valueOf(latitude);
			String currentLongitude = String.valueOf(longitude);
			requestUsers("NEARBY", currentLatitude, currentLongitude, null,
					locationFlag, "http://www.www.com");
			showProDialog();
		}
	}
	
	/**
	 * Builds the view tree and fills the label arrays, preferences and cached lists; onCreateView
	 * calls it only while rootView is null.
	 */
	public void initViews(LayoutInflater inflater,ViewGroup container){
		rootView = inflater.inflate(R.layout.fragment_map, container,false);
		preferences =ChatDatabase.getInstance(getActivity());
		cachedUsers=new ArrayList<Ticket>();
		users=new ArrayList<Venue>();
		this.inflater=inflater;
		ageLabels = getActivity().getResources().getStringArray(R.array.age_arrays);
		interestLabels = getActivity().getResources().getStringArray(R.array.interest_arrays);
		genderLabels=getActivity().getResources().getStringArray(R.array.gender_arrays);
		countryEntries= getResources().getStringArray(R.array.country_arrays);
		countryNames =new String[countryEntries.length];
		// Each country entry is split on "__" and only the part before the first separator is
		// shown, e.g. "A__B" becomes "A"; an entry with no separator is kept whole.
		for(int i=0;i<countryEntries.length;i++){
			String[] result = countryEntries[i].split("__");
			countryNames[i]=result[0];
		}
		userSession=new UserPrefs(getActivity());
		// Purchase status is written as true here, before any of the checks in loadUsers and
		// onClick read it.
		userSession.setPurchaseStatus(true);
		
	    ageButton=(ImageButton)rootView.findViewById(R.id.buttonAge);
		genderButton=(ImageButton)rootView.findViewById(R.id.buttonGender);
		countryButton=(ImageButton)rootView.findViewById(R.id.buttonCountry);
		interestsButton=(ImageButton)rootView.findViewById(R.id.buttonInterests);
		nearbyButton=(ImageButton)rootView.findViewById(R.id.buttonNearby);
		gridView= (GridView)rootView.findViewById(R.id.gridView_map);
		drawer=(MultiDirectionSlidingDrawer)rootView.findViewById(R.id.left_to_right_drawer);
		handleButton=(ImageButton)rootView.findViewById(R.id.handle);
		progressView=(Gif_View)rootView.findViewById(R.id.progressBar_imagestatus);
		drawerList = (ListView) rootView.findViewById(R.id.list_slidermenu);
		
		ageButton.setOnClickListener(this);
		genderButton.setOnClickListener(this);
		countryButton.setOnClickListener(this);
		interestsButton.setOnClickListener(this);
		nearbyButton.setOnClickListener(this);
		String latest=userSession.getLatestList(),nearby=userSession.getNearbyList();
		// Saved lists are JSON maps whose key 1 holds the list, matching the layout parseUsers
		// writes; an empty string means nothing was saved.
		if(!latest.equals("")){
			// jsonHolder is one builder reused for every parse and save; create() returns a fresh
			// Gson with complex map keys and null serialization each time.
			jsonMapper=jsonHolder.enableComplexMapKeySerialization().serializeNulls().create();
			 Type type = new LatestListLoadType(this).getType() ;
			 users=(ArrayList<Venue>) ((HashMap<?, ?>) jsonMapper.fromJson(latest, type)).get(1);
			 
			 NearbyUserAdapter adapter=new NearbyUserAdapter(getActivity(),users,R.layout.gridview_item_row,ImageOptions.profileOptions);
			gridView.setAdapter(adapter);
		}
		if(!nearby.equals("")){
			jsonMapper=jsonHolder.enableComplexMapKeySerialization().serializeNulls().create();
			 Type type = new NearbyListLoadType(this).getType() ;
			// users is overwritten here, so when both saved lists exist it ends up holding the
			// nearby list.
			users=(ArrayList<Venue>) ((HashMap<?, ?>) jsonMapper.fromJson(nearby, type)).get(1);
			NearbyUserAdapter adapter=new NearbyUserAdapter(getActivity(),users,R.layout.map_drawer_list_item,ImageOptions.userOptions);
			drawerList.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		savedInflater=inflater;
		savedContainer=container;
		// The view tree is kept across calls; a reused rootView is first detached from its old
		// parent, because Android refuses to add a view that already has a parent.
		if (rootView == null) {
			initViews(inflater, container);
			
		}else{
			((ViewGroup) rootView.getParent()).removeView(rootView);
			
		}
		// Listeners and the action bar header are attached on every call, whether the view was
		// just built or reused.
		drawer.setOnDrawerOpenListener(new  DrawerOpenedListener(this));
		drawer.setOnDrawerCloseListener(new DrawerClosedListener(this));
		handleButton.setOnClickListener(new ToggleClickListener(this));	
		showSocialAd();
		gridView.setOnItemClickListener(new FriendItemClickListener(this));
		drawerList.setOnItemClickListener(new FriendItemClickListenerB(this));
		// Permits all operations on this thread, including network and disk access on the main
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The previous static coordinates are kept when no last location is available.
		Location lastLoc = ActivityTracker.getLastLocation();
		if(lastLoc!=null){
		latitude=lastLoc.getLatitude();
	    longitude=lastLoc.getLongitude();
		}
		return rootView;
	}

	
	  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
		  super.onViewCreated(view, savedInstanceState); }
		 
	
	@Override
	public void onClick(View clickView) {
		 // Age, gender, interests and country open a picker with their labels and tag key when the
		 // purchase status is true, and otherwise the pro dialog; nearby also needs location
		 // enabled in the session.
		 switch (clickView.getId()) {
		 case R.id.buttonAge:
			boolean availPro_AgeBtn = userSession.getPurchaseStatus();
			if (availPro_AgeBtn) {
				showPickerDialog(getResources().getString(R.string.key_sel_age),ageLabels,ChatConstants.ageTagKey);
			} else {
				showProDialog();
			}
			break;
		 case R.id.buttonGender:
			boolean availPro_GdrBtn = userSession.getPurchaseStatus();
			if (availPro_GdrBtn) {
				showPickerDialog(getResources().getString(R.string.key_sel_gender),genderLabels,ChatConstants.genderTagKey);
			} else {
				showProDialog();

			}
			break;
		 case R.id.buttonInterests:
			boolean availPro_InstBtn = userSession.getPurchaseStatus();
			if (availPro_InstBtn) {
				showPickerDialog(getResources().getString(R.string.key_sel_interest),interestLabels,ChatConstants.interestsTagKey);
			} else {
				showProDialog();

			}
			break;
		 case R.id.buttonCountry:
			boolean availPro_CntryBtn = userSession.getPurchaseStatus();
			if (availPro_CntryBtn) {
				showPickerDialog(getResources().getString(R.string.key_sel_country),countryNames,ChatConstants.countryTagKey);
			} else {
				showProDialog();
			}
			break;
		 case R.id.buttonNearby:
			boolean availPro_NearBtn = userSession.getPurchaseStatus();
			if (availPro_NearBtn) {
				String locationFlag = decryptString((byte) 54, (byte) (scrambleKey & 0x174), (byte) (scrambleTable[44] - 1));
				if (userSession.getLocationStatus().equals(ChatConstants.locationEnabled)) {
					// A nearby request is sent only when requestLocation reports true, using the
					// coordinates already stored at that moment.
					boolean requestedLoc=Boolean.valueOf(ActivityTracker.requestLocation(getActivity(),new NewGroupCallback(this)));
					if(requestedLoc){
						String currentLatitude = String.valueOf(latitude);
						String currentLongitude = String
								.valueOf(longitude);
						requestUsers("NEARBY", currentLatitude, currentLongitude,
								null, locationFlag,"http://www.www.com");
					}
				}
				else{
                     showAlert(R.string.location,R.string.no_location_enable,R.string.dlg_ok,false);
				}
			} else {
				showProDialog();

			}
			break;
		}
	}

	/**
	 * Shows a list dialog of the given labels; the item listener receives the filter tag and the
	 * dialog itself.
	 */
	public void showPickerDialog(String title,String[] labels,final String tag){
		final Dialog dialog = new Dialog(getActivity(),R.style.cust_dialog);
		dialog.setContentView(R.layout.dialogs);
		dialog.setTitle(title);
		final ListView list = (ListView)dialog.findViewById(R.id.listView_dialogs);
		list.setOnItemClickListener(new PickerItemClickListener(this,tag,dialog));
		// Sets the window animation style on the dialog's layout attributes before it is shown.
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = R.style.Animations_SmileWindow; 
		list.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.simple_list_item,R.id.text1,labels));	
		dialog.show();
	}
	
	/**
	 * Opens the drawer if it is closed and shows the progress view before starting the request;
	 * the distance mode ("LATEST" or "NEARBY" from the callers here) is passed to
	 * ConnectionCheckCallback together with this fragment.
	 */
	public void requestUsers(String distance, String latitude, String longitude,
			String ids, String zipcode, String url) {
		if (!drawer.isOpened()) {
			drawer.toggle();
		}
		progressView.setVisibility(View.VISIBLE);
		new ApiRequest(distance, latitude, longitude, ids, zipcode,
				userSession.getTableKeyA(), url, new ConnectionCheckCallback(
						this, distance));
	}
	/**
	 * Rebuilds users from a server array and stores it by mode: "LATEST" fills the grid and the
	 * saved latest list, and any other value fills the drawer and the saved nearby list. An empty
	 * result shows a no-match alert and leaves the saved list and adapter unchanged.
	 */
	public void parseUsers(JSONArray results,String latest) {
		String distance="";
		users=new ArrayList<Venue>();
		cachedUsers.clear();
		for (int i = 0; i < results.length(); i++) {
			// distance is reset for each entry so a value never carries over from the previous
			// one.
			distance = "";
			try {
				String qbId = results.getJSONObject(i).getString("qbid");
				
				// The two text fields are read under keys built by decryptString and
				// base64-decoded below; if decoding throws, both stay empty.
				String secondaryText = results.getJSONObject(i).getString(decryptString((byte)61,(byte)scrambleTable[4],(byte)scrambleTable[30]));
				byte primaryKey = (byte)scrambleTable[45];
				String primaryText = results.getJSONObject(i).getString(decryptString((byte)47,primaryKey,primaryKey));
				double lat2 = results.getJSONObject(i).getDouble("lat");
				double lon2 = results.getJSONObject(i).getDouble("long");
				String payload = results.getJSONObject(i).getString("showloc");
				// The entry whose qbid equals the session's own key is skipped.
				if (!qbId.equals(userSession.getTableKeyI())) {
					String decodedSecondary = "";
					String decodedPrimary = "";
					try{
						decodedSecondary=AppUtils.base64Decode(secondaryText);
						decodedPrimary=AppUtils.base64Decode(primaryText);
						
					}catch(Exception e){
						
					}
					// Distance is filled only when showloc matches the first flag and the computed
					// distance is at most 20000 meters; it is then the whole meter count as a
					// string, e.g. "1500", and otherwise stays empty.
					if (payload.equals(decryptString((byte)54,(byte)(scrambleKey & 0x174),(byte)(scrambleTable[44] - 1)))) {
						double diff = distanceMeters(latitude,longitude, lat2, lon2);
						if (diff <= 20000.0) {
							distance = String.valueOf(diff);
						}
					} else if (payload.equals(decryptString((byte)54,(byte)(scrambleKey & 0x175),(byte)(scrambleTable[44] - 1)))) {
						distance = "";
					}
					String postImage=ImageUtils.wrapPath(String.valueOf(qbId));
					// A non-numeric qbid makes Integer.parseInt throw, and the catch below drops
					// the entry, as it does any entry missing a field.
					users.add(new Venue(Uri.decode(decodedPrimary), Uri.decode(decodedSecondary), distance,Integer.parseInt(qbId),String.valueOf(lat2),String.valueOf(lon2), postImage));
				}
			} catch (JSONException|NumberFormatException  e) {
			} catch (Exception e) {
			}
		}
		// Every mode string other than "LATEST" is treated as nearby.
		if (latest.equals("LATEST")) {
			if (!users.isEmpty()) {
				HashMap<Integer, List<Venue>> userTable = new HashMap<Integer, List<Venue>>();
				 userTable.put(1, users);
				 jsonMapper=jsonHolder.enableComplexMapKeySerialization().serializeNulls().create();
				    Type type = new LatestListSaveType(this).getType() ;
					String stringsJSON = jsonMapper.toJson(userTable, type);
					userSession.setLatestList(stringsJSON);
				NearbyUserAdapter adapter=new NearbyUserAdapter(getActivity(),users,R.layout.gridview_item_row,ImageOptions.profileOptions);
				gridView.setAdapter(adapter);
			} else {
				showAlert(R.string.not_match,R.string.not_match_message, R.string.dlg_ok,false);
			}

		} else {
			if (!users.isEmpty()) {
				if (!drawer.isOpened()) {
					drawer.toggle();
				}
				 // Saved as a map keyed by 1 so initViews can read the list back with get(1).
				 HashMap<Integer, List<Venue>> userTable = new HashMap<Integer, List<Venue>>();
				 userTable.put(1, users);
				 jsonMapper=jsonHolder.enableComplexMapKeySerialization().serializeNulls().create();
				    Type type = new NearbyListSaveType(this).getType() ;
					String stringsJSON = jsonMapper.toJson(userTable, type);
					userSession.setNearbyList(stringsJSON);
					NearbyUserAdapter adapter=new NearbyUserAdapter(getActivity(),users,R.layout.map_drawer_list_item,ImageOptions.userOptions);
					drawerList.setAdapter(adapter);
			} else {
				showAlert(R.string.not_match,R.string.not_match_message, R.string.dlg_ok,false);
			}
		}
	}

	public void showAlert(int title, int message, int posName,
			final Boolean nextScreen) {
		// nextScreen is handed to the confirm listener of the single-button dialog.
		Dialog alertDialog=DialogUtils.createSingleButtonDialog(getActivity(), title, message, posName, new DismissOnConfirmListener(this,nextScreen));
		alertDialog.show();
		DialogUtils.applyDividerColor(getActivity(), alertDialog);
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 3958.75 miles, converted at 1609
	 * meters per mile and rounded. Example: two points one degree of latitude apart on the same
	 * meridian give c of about 0.017453, about 69.09 miles, and about 111170 meters, well past the
	 * 20000-meter cutoff in parseUsers.
	 */
	public static int distanceMeters(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 3958.75;

		// in miles
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = sindLat * sindLat
				+ Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * sindLng * sindLng;
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		// miles to meters
		int meterConversion = 1609;

		return (int) Math.round(dist * meterConversion);
	}

	/**
	 * Registers this fragment as MainActivity's listener, packs the profile fields into a Bundle
	 * under keys from decryptString plus "fragname" and "LoadFragment", and shows an
	 * OtherUserProfileFragment with those arguments; refresh() later clears the listener.
	 */
	public void openProfile(int userId,String screenName,String idStr,String address,String interests,
							String posterImg,String orgImg) {
		((MainActivity) getActivity()).setListener((Refreshable) instance);
		
		Bundle bundle = new Bundle();
		byte idKey = (byte) (scrambleTable[44] - 1);
		bundle.putInt(decryptString(idKey,idKey,(byte)scrambleTable[8]), userId);
		bundle.putString(decryptString((byte) (scrambleTable[20]+1),(byte) (scrambleTable[44]-1),(byte)scrambleTable[45]), screenName);
		bundle.putString(decryptString((byte)27,(byte)18,(byte)scrambleTable[10]), idStr);
		bundle.putString(decryptString((byte)scrambleTable[28],(byte)scrambleTable[49],(byte)scrambleTable[45]), address);
		bundle.putString(decryptString((byte)54,(byte)scrambleTable[7],(byte)scrambleTable[45]), interests);
		bundle.putString(decryptString((byte)39,(byte)scrambleTable[7],(byte)scrambleTable[30]), posterImg);
		bundle.putString(decryptString((byte)39,(byte)scrambleTable[7],(byte)scrambleTable[30]), posterImg);
		bundle.putString(decryptString((byte)scrambleTable[8],(byte)scrambleTable[10],(byte)scrambleTable[30]), orgImg);
		// Tells the profile fragment which fragment opened it.
		bundle.putString("fragname", MapFragment.class.getSimpleName());
		bundle.putString("LoadFragment", "FragmentOtherUserProfile");
		OtherUserProfileFragment frag = new OtherUserProfileFragment();
		frag.setArguments(bundle);
		getActivity().setProgressBarIndeterminateVisibility(true);
		  MainActivity.showFragment(frag, true);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Takes focus so BackKeyListener receives key events; any exception, such as no view yet,
		// is ignored.
		try{
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new BackKeyListener(this));
			
		}catch(Exception e){
			
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connectivity is checked and stored in isPro on every start. onCreateView runs before
		// onStart, so users is already set here; it reloads when the list is empty or after
		// onCreate.
		getActivity().registerReceiver(networkReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		networkState = new NetworkChecker(getActivity());
		 boolean state = networkState.isConnected();
		this.isPro=state;
		if(users.isEmpty() || refreshNeeded){
			refreshNeeded=false;
			loadUsers();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(networkReceiver);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
}


	public void onIdle() {
		
	}

	
	/**
	 * Two-button dialog offering the pro features, with a separate listener for each button.
	 */
	public void showProDialog(){
		Dialog dialog = DialogUtils.createAlertDialog(getActivity(), R.string.Pro_features_title, R.string.Pro_features_message,R.string.Sunscribe,new CancelDialogListener2(this),new EmptyDialogListener2(this));
		dialog.show();
		DialogUtils.applyDividerColor(getActivity(), dialog);
	}

	public void showSocialAd(){
		// Rebuilds the action bar header with the social tab title and icon, handing this fragment
		// to a LifecycleCallback.
		new ActionBarHeader(getActivity(),((SherlockFragmentActivity)getActivity()).getSupportActionBar(),getResources().getString(R.string.Social_tab), null, null,R.drawable.money,new LifecycleCallback(this));
		}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshNeeded=true;
		instance=this;
	}
	@Override
	public void refresh() {
		// Restores the action bar header and clears MainActivity's listener, undoing the
		// registration made in openProfile.
		showSocialAd();
		((MainActivity)getActivity()).clearListener();
	}
}

/*
 * Shows the phone's contacts as a searchable list and keeps it in step with the server. onCreate
 * makes empty lists. onCreateView fills the list from the JSON cached in UserPrefs. onStart
 * registers ContactStatusReceiver and starts ContactLoadTask, whose loadContacts reloads contacts
 * off the UI thread, rewrites the cache, posts ContactListUpdater and sends the server any names
 * not seen in the last load. Typing runs SearchTask, which filters by nickname and swaps the
 * adapter. Much state is static (contacts, filteredContacts, searchActive, contactListView,
 * appContext), so the helper classes read it directly.
 */
package app.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.contact.view.ExampleContactListView;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.PhoneNumberActivity;
import com.welvebex.welvebex.services.ChatService;
import com.welvebex.welvebex.ui.view.Gif_View;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ContactListFragment extends BaseFragment implements TextWatcher, View.OnClickListener, BooleanMapCallback {


	public static ExampleContactListView contactListView;
    String TAG = ContactListFragment.class.getSimpleName();
    static Context appContext;
    static UserPrefs settings;
    ItemList repository;
    static Fragment instance;
    /**
     * Set by SearchTask and read by ContactClickListener to pick the list that row positions refer
     * to.
     */
    static boolean searchActive = false;
	 private EditText searchInput;
	 /**
	  * The full list shown when no search is active. A finished load replaces it, and restoring
	  * the cache in onCreateView replaces it too.
	  */
	 static List< ListItem > contacts;
	 static List< ListItem > filteredContacts;
	 private String searchQuery;
     private SearchTask searchTask = null;
     /**
      * Lets only one applyFilter swap the adapter and search mode at a time.
      */
     private Object searchLock = new Object();
     ContactListAdapter adapter;
     public static Bundle savedState;
     Gson gson;
     static public Locale locale;
     LayoutInflater inflate;
     /**
      * True until the first loadContacts finishes. The first load never takes the double-send
      * path.
      */
     boolean firstLoad;
     NetworkChecker premiumChecker;
     boolean busy =false;
     /**
      * Holds the connectivity result of the previous loadContacts, because the current load checks
      * it before refreshing it.
      */
     Boolean premium = false;
     View rootView;
     /**
      * Registered in onStart and unregistered in onStop. The two calls must stay paired.
      */
     private final BroadcastReceiver statusReceiver = new ContactStatusReceiver(this);
     /**
      * False while ContactLoadTask runs and true again after it ends, including when the load
      * threw.
      */
     boolean ready =true;
	 GsonBuilder gsonBuilder =new GsonBuilder();
     TextView myNumberTV;
     ImageButton editNumberBtn;
     /**
      * A copy of MainActivity's online map taken at view creation. StatusUpdater merges
      * single-contact results into it.
      */
     HashMap<String, Boolean> usersStatusMap;
     Gif_View progressBar;
     ChatDatabase csqldb;
     String[] uids =null;
     String[] names =null;
    private static final  byte[] $keyData = { 33, 14, 91, 12 };
    private static  int key =77;
	@Override
	public void afterTextChanged(Editable s) {
		// The query is upper-cased because SearchTask compares it with upper-cased nicknames.
		searchQuery = searchInput.getText().toString().trim().toUpperCase();
	    // A search still running is cancelled, so a slower, older query cannot overwrite the
	    // result for newer text.
	    if (searchTask != null && searchTask.getStatus() != SearchTask.Status.FINISHED) {
	    	try{
	    		
	    		searchTask.cancel(true);
	    	} catch (Exception e){
	    		
	    	}
	    }
	    // A new task is created each time because an AsyncTask instance can be executed only once.
	    searchTask = new SearchTask();
	    searchTask.execute(searchQuery);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Inflate the main layout for this fragment
		rootView =inflater.inflate(R.layout.contact_list, container, false);
		contactListView = (ExampleContactListView) rootView.findViewById(R.id.listview);		
		progressBar =(Gif_View) rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);  
		inflate =inflater;
		csqldb =ChatDatabase.getInstance(getActivity());
	    savedState =savedInstanceState;
	    settings= new UserPrefs(getActivity());
	    
	    myNumberTV =(TextView) rootView.findViewById(R.id.mynumber_textview);
	    myNumberTV.setText("+" + settings.getPhoneNumber());
	    editNumberBtn =(ImageButton) rootView.findViewById(R.id.button_editmynumbr);
	    editNumberBtn.setOnClickListener(this);
		appContext =getActivity();
		locale=Locale.getDefault();	
		filteredContacts = new ArrayList< ListItem >();
	    String temp = settings.getContactList();
		
		// The cache is the JSON written by loadContacts. When it exists, contacts show at once and
		// the progress bar hides before the background load ends.
		if (!(temp.equals(""))){
    		
			gson =gsonBuilder.enableComplexMapKeySerialization().serializeNulls().create();
			Type datatype =new ContactMapType(this).getType();
  			// The cache is a map whose only key is 1. Reading it with ContactMapType yields
  			// Contact objects, which later casts to Contact rely on.
  			contacts=((HashMap< Integer, List< ListItem > >) gson.fromJson(temp, datatype)).get(1);
  			progressBar.setVisibility(View.GONE);
		}
	     // With no cache, this adapter wraps the empty list made in onCreate until
	     // ContactListUpdater installs the loaded one.
	     adapter = new ContactListAdapter(appContext,R.layout.contact_item,contacts);
	     adapter.setHideSections(false);
	     contactListView.setInSearchMode(false);
	     contactListView.setFastScrollEnabled(true);
	     contactListView.setAdapter(adapter);
	     contactListView.setVerticalScrollBarEnabled(true);
	     contactListView.setHorizontalScrollBarEnabled(true);

	    searchInput = (EditText) rootView.findViewById(R.id.input_search_query);
	    searchInput.addTextChangedListener(this);  
	    usersStatusMap = new HashMap( MainActivity.getInstance().onlineUsers);
	    // SyncCallback receives this header's done, cancel and error events.
	    new ActionBarHeader( getActivity(), ((SherlockFragmentActivity) getActivity()).getSupportActionBar(), getResources().getString(R.string.Contact_tab), null, null,0, new SyncCallback(this));
		
		return rootView;
   }
    

	/**
	 * Filters contacts by nickname in the background, then installs the result on the UI thread
	 * through applyFilter.
	 */
	class SearchTask extends AsyncTask< String, String, String > {
	    private final List< ListItem > results = new ArrayList< ListItem >();
	    private SearchTask() {
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        filteredContacts = results;
	        applyFilter(result);
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	results.clear();
	        String query =params [0];
	    	// An empty query clears the search, and applyFilter then shows the full list again.
	    	searchActive = (query.length() > 0);
	    	if (searchActive) {
		    	for (ListItem temp : contacts) {
		    		// This is a substring match on the upper-cased nickname. Query "AN" matches
		    		// "Daniel", because "DANIEL".indexOf("AN") is 1.
		    		if ((( Contact)temp).getNickNameRaw().toUpperCase().indexOf(query) > -1) {
		    			results.add(temp);
		    		}
		    	}
		    		return null;
	    	}return null;
	    }
	    
		/**
		 * Each call builds a new adapter. Search mode hides section headers and the unfiltered
		 * mode shows them.
		 */
		protected void applyFilter(String result) {
			synchronized (searchLock) {
				
				
				if (searchActive) {
					adapter = new ContactListAdapter(getActivity(),R.layout.contact_item, filteredContacts);
					adapter.setHideSections(true);
					contactListView.setInSearchMode(true);
					contactListView.setAdapter(adapter);
				} else {
					adapter = new ContactListAdapter(getActivity(),R.layout.contact_item, contacts);
					adapter.setHideSections(false);
					contactListView.setInSearchMode(false);
					contactListView.setAdapter(adapter);		
				}
			}
	    }
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_editmynumbr:
            Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
            intent.putExtra("UpdateNumber", settings.getPhoneNumber());
            intent.putExtra("FromFragment", decodeKey((byte) -1, (short) 0, (short) 0).intern());
            // Request code 111 is the one onActivityResult checks when the user returns.
            startActivityForResult(intent, 111);
            break;
        default:
            break;
	
        }
	}
	

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 111:
            try {
                // The number is re-read from UserPrefs rather than from the returned intent, and
                // any failure is ignored.
                myNumberTV.setText("+" + settings.getPhoneNumber());
            }catch (Exception e) {
            	
            }
            break;
        }
    }


	@Override
    public void onResume() {
        super.onResume();
        // Friend-request and joined-contact notices are shown while this screen is the open one.
        settings.setActiveChat(ChatConstants.contactsChatKey);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		settings.setActiveChat("");
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // This undoes the registration in onStart. Unregistering without that registration would
        // throw.
        getActivity().unregisterReceiver(statusReceiver);
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
	}
	

	@Override
	public void onStart() {
	    super.onStart();
		// Only broadcasts with this action reach ContactStatusReceiver.
		getActivity().registerReceiver(statusReceiver,  new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
		// Every start reloads contacts, so returning to the screen also resends any new names.
		new ContactLoadTask().execute(new String[0]);

	}

	class ContactLoadTask extends AsyncTask< String, String, String > {

		private ContactLoadTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			ready =false;
			try{
				loadContacts();
			} catch (Exception e){
				Log.e(TAG, "Contact loading failed", e);
			}

			return TAG;
		}
		
		@Override
	    protected void onPostExecute(String result) {
			ready =true;
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);
	    // App.pendingFiles is saved under "rows", and the bundle is also kept in the static
	    // savedState.
	    savedState.putSerializable("rows", App.pendingFiles);
	    this.savedState=savedState;

	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
	    super.onActivityCreated(savedState);
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		// This runs before onCreateView, so contacts and filteredContacts are never null there,
		// even when the cache is empty.
		instance=this;
		firstLoad =true;
		super.onCreate(savedState);
		csqldb =ChatDatabase.getInstance(getActivity());
		contacts = new ArrayList< ListItem >();
		filteredContacts = new ArrayList< ListItem >();
		settings =new UserPrefs(getActivity());
	}
	
	/**
	 * Returns the entries of array2 that are not in array1, so [A,B] and [A,B,C] give [C]. When
	 * array1 is null, removeAll throws, the exception is swallowed and the whole of array2 is
	 * returned, so every name counts as new. When array2 is null, an empty list comes back.
	 */
	public static ArrayList< String > listDifference(ArrayList< String > array1, ArrayList< String > array2) {
		ArrayList< String > diff = null;
		try{
			diff = new ArrayList< String >();
			diff.addAll(array2);
			diff.removeAll(array1);
		} catch (Exception e) {
		}
		return diff;
	}
	
	/**
	 * Runs on ContactLoadTask's worker thread. It reloads contacts, caches them, refreshes the
	 * list on the UI thread and tells the server which names are new.
	 */
	public void loadContacts(){

		repository = ContactLoader.loadContacts(App.getInstance());
		contacts =repository.getItems();
		HashMap< Integer, List< ListItem > > items =new HashMap< Integer, List< ListItem >>();

		items.put(1, contacts);	
		gson =gsonBuilder.enableComplexMapKeySerialization().serializeNulls().create();
		Type listType = new ContactListMapType(this).getType();
		String payload =gson.toJson(items, listType);

		settings.setContactList(payload);
		// Posting the updater is skipped when the fragment is no longer attached. The later server
		// requests still happen.
		if (getActivity() !=null){
		getActivity().runOnUiThread(new ContactListUpdater(this));
		}
	
		ArrayList< String > items2 = repository.getNames();
		listType = new StringListType(this).getType();
		String temp2 =settings.getPreviousList();
		ArrayList< String > removals = gson.fromJson(temp2, listType);
		// Starts at 1 and becomes 0 only on a later load where the previous check was connected
		// and there are new names.
		int fromPolling =1;
		// names that were not in the previously stored list
		ArrayList< String > additions =listDifference(removals, items2);
		ArrayList< String > allItems =new ArrayList< String >(items2);
		if (firstLoad == false){
			if ((premium == true)&& !(additions.isEmpty()) ){
				fromPolling =0;
			}
		} else {
			firstLoad =false;
		}
		premiumChecker = new NetworkChecker(App.getAppContext());
		// The new value is stored only after the flag was chosen, so it affects the next load.
		premium = premiumChecker.isConnected();
		String onyx =gson.toJson(items2);
		// The current names become the baseline for the next comparison.
		settings.setPreviousList(onyx);
		String[] temp3 =new String[additions.size()];
		// New names go to the server. When fromPolling is 0, the same names are sent twice, with
		// flag 1 and then flag 0.
		if (!additions.isEmpty()){

			String cat =App.getInstance().joinStrings(additions.toArray(temp3));
			if (fromPolling == 1){

				App.getInstance().sendFileRequest(cat, ChatConstants.refreshNowKey, fromPolling);
	
			} else{
				App.getInstance().sendFileRequest(cat, ChatConstants.refreshNowKey, 1);
				App.getInstance().sendFileRequest(cat, ChatConstants.refreshNowKey, fromPolling);
			}
		} else {		
			String cat2 =App.getInstance().joinStrings(items2.toArray(temp3));
			// With no new names, all names are resent only when getAlreadyB is set and differs
			// from the string returned by decodeKey.
			if ((fromPolling == 1)&& settings.getAlreadyB() != null &&!(settings.getAlreadyB().equals(decodeKey((byte) -1, (short) 0, (short) 0).intern()))){
				App.getInstance().sendFileRequest(cat2, ChatConstants.refreshNowKey, fromPolling);
			}
		}
		// The click listener is attached here, at the end of each load, rather than in
		// onCreateView.
		contactListView.setOnItemClickListener(new ContactClickListener(this));
	}
	

	
	@Override
	public void onResult(HashMap<String, Boolean> temp) {
		if (adapter !=null){
			// Only the presence of a user id in the returned map matters. The online flag itself
			// comes from ChatService.requestFlags and defaults to false. Items with an empty id
			// are left unchanged.
			for (int z=0;z < adapter.getItems().size();z++){
				ListItem item =adapter.getItems().get(z);
				if (!(item.getUserId().equals(""))){
					if (!temp.isEmpty()){
						if (temp.get(item.getUserId()) !=null){
							Boolean status =false;
							if (ChatService.requestFlags.get(item.getUserId()) !=null){
								status =ChatService.requestFlags.get(item.getUserId());
							}
							item.setOnline(status);
						} else {
							item.setOnline(false);
						}
					} else {
						item.setOnline(false);
					}
				}
			}
			adapter.notifyDataSetChanged();
			
		}
	
	}
	


	public void lookupContact(final String uid, final Contact contact){
		
		// A status request is made only when the stored setting equals the string returned by
		// decodeKey. Otherwise the user is recorded as offline.
		if (csqldb.getShowMeOnline( Integer.parseInt(uid)).equals(decodeKey((byte) -1, (short) 0, (short) 0).intern())){
			ArrayList<Integer> statuses =new ArrayList<Integer>();
			statuses.add(Integer.parseInt(uid));
			new StatusRequest(statuses,1,new StatusUpdater(this, contact));
		} else{
			HashMap<String, Boolean> maker = MainActivity.getInstance().onlineUsers;
			// The shared MainActivity map is changed in place, so the later reassignment only
			// stores the same map again.
			maker.put(uid, false);
			MainActivity.getInstance().onlineUsers =maker;
		}
	}
	
	
	void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_share_title));
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_text));
        startActivity(Intent.createChooser(i, getResources().getString(R.string.key_share)));
    }

    // Decodes an obfuscated string constant from $keyData.
    private static String decodeKey(byte startOffset, short lengthOffset, short seed) {
        int length = 1 - lengthOffset * 4; byte[] out =new byte[length]; int pos = 0; int index = startOffset + 4; int value = seed * 2 + 49;
        if ($keyData ==null){ value += index;}
        do {
            out[pos++] =(byte)value; if (pos==length) {return new String(out, 0);}
            value+=$keyData[++index];
        } while (true);
    }
}

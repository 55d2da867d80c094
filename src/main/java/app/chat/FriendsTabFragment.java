package app.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.welvebex.welvebex.BadgeView;
import com.welvebex.welvebex.R;

import java.util.HashMap;

/**
 * Hosts four tabs: favourites, requests, friends and groups. The host, badges and db are static so
 * UnreadCountTask and TabHighlightListener can reach them, which means only one live instance
 * works at a time.
 */
public class FriendsTabFragment extends BaseFragment {
    static FragmentTabHost tabHost;
    boolean groupTabSelected = false;
    TabHost.OnTabChangeListener tabChangeListener;
    static BadgeView requestBadge;
    static BadgeView friendBadge;
    static BadgeView groupBadge;
    static ChatDatabase db;
    static Context context;
    static Activity activity;
    static String tag = FriendsTabFragment.class.getSimpleName();

    /**
     * The listener is created once per fragment instance and reused each time the view is rebuilt.
     */
    public FriendsTabFragment() { this.tabChangeListener = new TabHighlightListener(this);}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        db = ChatDatabase.getInstance(context);
        activity = getActivity();
        // The inflated view is discarded; the tab host built in code is returned as the root.
        inflater.inflate(R.layout.fragmentparenttab2, container , false);
        tabHost = new FragmentTabHost(getHostContext());

        // FragmentTabHost must be set up before addTab is called.
        tabHost.setup(getHostContext(), getChildFragmentManager(), R.layout.fragmentparenttab2);

        tabHost.addTab(

                tabHost.newTabSpec("parent1").setIndicator(createTabIndicator(R.drawable.favfriendg, getResources().getString(R.string.Favourites_tab))),

                FavoritesFragment.class, null);

        tabHost.addTab(

                tabHost.newTabSpec("parent2").setIndicator(createTabIndicator(R.drawable.frrequestsg, getResources().getString(R.string.Friend_Request_tab))),

                ContactSearchFragment.class, null);



        // With "Forword" set, this fragment's arguments are passed on to the friends tab;
        // otherwise that tab gets none.
        if (getArguments() != null) {
            if (getArguments().getBoolean("Forword")) {
                tabHost.addTab(

                        tabHost.newTabSpec("parent3").setIndicator(createTabIndicator(R.drawable.friendsicong, getResources().getString(R.string.Friends_tab))),

                        FriendsContactFragment.class, getArguments());
            } else {

                tabHost.addTab(

                        tabHost.newTabSpec("parent3").setIndicator(createTabIndicator(R.drawable.friendsicong, getResources().getString(R.string.Friends_tab))),

                        FriendsContactFragment.class, null);
            }
        } else {

            tabHost.addTab(

                    tabHost.newTabSpec("parent3").setIndicator(createTabIndicator(R.drawable.friendsicong, getResources().getString(R.string.Friends_tab))),

                    FriendsContactFragment.class, null);

        }
        tabHost.addTab(

                tabHost.newTabSpec("parent4").setIndicator(createTabIndicator(R.drawable.groupsfriendsg, getResources().getString(R.string.Groups_tab))),

                GroupContactsFragment.class, null);

        // The friends tab is the default; notification arguments below can switch to another tab.
        tabHost.setCurrentTabByTag("parent3");
        tabHost.getTabWidget().setDividerDrawable(null);
        // Tab switches made before this line don't reach the listener, which is why the initial
        // tab is highlighted by hand below.
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Show Badge
        requestBadge = new BadgeView(context, tabHost.getTabWidget(), 1);
        requestBadge.setBadgePosition(2);
        friendBadge = new BadgeView(context, tabHost.getTabWidget(), 2);
        friendBadge.setBadgePosition(2);
        groupBadge = new BadgeView(context, tabHost.getTabWidget(), 3);
        groupBadge.setBadgePosition(2);
        // onStart follows onCreateView and starts another count, so counts load twice on first
        // display.
        new UnreadCountTask().execute();
        if (getArguments() != null) {
            if (getArguments().getBoolean("Notification")) {
                // When "Notification" is true, "Notification_type" must be present, or equals is
                // called on null.
                if (getArguments().getString("Notification_type").equals("chat")
                        || getArguments().getString("Notification_type").equals("chathelper")) {
                tabHost.setCurrentTabByTag("parent3");
                } else if (getArguments().getString("Notification_type").equals(decodeString((short) 0, (byte) 0, 0).intern())
                        || getArguments().getString("Notification_type").equals("grouprequest")) {
                    tabHost.setCurrentTabByTag("parent4");
                } else if (getArguments().getString("Notification_type").equals("friendrequest")) {
                    tabHost.setCurrentTabByTag("parent2");
                }
            } else if (getArguments().getBoolean("Forword")) {
                tabHost.setCurrentTabByTag("parent3");
            }
        }
        // Highlights whatever tab is current, matching the colour TabHighlightListener uses for
        // later changes.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#E6E6E6"));
        return tabHost;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, any tab change reaching TabHighlightListener would dereference null.
        tabHost = null;
    }

    private View createTabIndicator(int icon, String text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator_lay_frnd, null);
        ImageView iconImage = (ImageView) view.findViewById(R.id.icon);
        iconImage.setImageResource(icon);
        return view;
    }

    private static int seed=218;
    private static final byte[] encodedLabels = {17, -40, 48, -42, 8, -6, 3, -8
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(displayReceiver);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(displayReceiver, new IntentFilter("com.welvebex.welvebex.DISPLAY_MESSAGE"));
        // Badge counts refresh each time the fragment becomes visible.
        new UnreadCountTask().execute();
    }

    // Rebuilds a string from the encoded table.
    private static String decodeString(short start, byte base, int length) {
        byte[] table = FriendsTabFragment.encodedLabels;
        int size = 5 - length * 3;
        int value = base * 2 + 103;
        int pos = -1;
        int index = 4 - start * 2;
        byte[] out = new byte[size];
        int last = size - 1;

        if(table == null) {
            value = value + index++ + 3;
        }

        while(true) {
            pos++;
            out[pos] = ((byte)value);
            if(pos == last) {
                break;
            }
            value = value + table[index] + 3;
            index++;
        }
        return new String(out, 0);
    }

    private final BroadcastReceiver displayReceiver = new ContactSyncReceiver(FriendsTabFragment.this);


    /**
     * Reads the static db and badge views, so it relies on onCreateView having run.
     */
    public static class UnreadCountTask extends AsyncTask<Void, Void, HashMap<String, Integer>> {

        @Override
        protected HashMap<String, Integer> doInBackground(Void... params) {
            return countUnread(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Integer> result) {
            showBadges(result);
        }

        protected HashMap<String, Integer> countUnread(Void... params){
            Cursor friendsRequests;
            Cursor groupCounter;
            Cursor friendCounter;
            // Keys start at 0, so showBadges always finds all three even if a query throws part
            // way.
            HashMap<String, Integer> results = new HashMap<>();
            results.put("frndrequest", 0);
            results.put("frndexclamation", 0);
            results.put("groupexclamation", 0);
            try {
                friendsRequests = db.getFriendsByRequestStatus(decodeString((byte) 0, (short) 0, (short) 0).intern());
                results.put("frndrequest", friendsRequests.getCount());
                friendsRequests.close();
                groupCounter = db.getBadgeCountersByType(decodeString((byte) 0, (short) 0, (short) 0).intern());
                if(groupCounter != null && groupCounter.getCount() != 0){
                    results.put("groupexclamation", groupCounter.getCount());
                }
                groupCounter.close();
                friendCounter = db.getBadgeCountersByType(decodeString((byte) 0, (short) 0, (short) 1).intern());
                if(friendCounter != null && friendCounter.getCount() != 0){
                    results.put("frndexclamation", friendCounter.getCount());
                }
                friendCounter.close();
            }catch (Exception ex){

            }
            return results;
        }



        private static int seed=98;
        private static final byte[] encodedLabels = {110, 80, 105, -14};

        // Rebuilds a string from the encoded table.
        private static String decodeString(byte length, short start, short base) {
            int pos = 0;
            byte[] table = FriendsTabFragment.UnreadCountTask.encodedLabels;
            int size = length * 2 + 1;
            int value = base + 49;
            int index = 3 - start * 4;
            byte[] out = new byte[size];
            int last = size - 1;

            if(table == null) {
                value = index + -last;
            }

            while(true) {
                out[pos] = ((byte)value);
                if(pos++ == last) {
                    break;
                }

                index++;
                value += -table[index];
            }

            return new String(out, 0);
        }


        /**
         * The request tab shows the count; the friends and group tabs only show "!" when their
         * count is non-zero.
         */
        protected void showBadges(HashMap<String, Integer> results){
            try{
                if (results.get("frndrequest") != 0) {

                    requestBadge.setText(String.valueOf(results.get("frndrequest")));
                    requestBadge.show();
                } else {
                    requestBadge.hide();
                }

                if (results.get("frndexclamation") != 0) {

                    friendBadge.setText("!");
                    friendBadge.show();
                } else {
                    friendBadge.hide();
                }

                if (results.get("groupexclamation") != 0) {

                    groupBadge.setText("!");
                    groupBadge.show();
                } else {
                    groupBadge.hide();
                }
            }catch (Exception ex){

            }
        }
    }
}

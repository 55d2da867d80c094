/*
 * On every tab change, repaints each indicator of the shared static FriendsTabFragment.tabHost:
 * gray for the selected one, transparent for the rest. It also records in the fragment's
 * groupTabSelected flag whether tab "parent4" is active.
 */
package app.chat;

import android.graphics.Color;
import android.widget.TabHost;

class TabHighlightListener implements TabHost.OnTabChangeListener {
    final FriendsTabFragment fragment;

    TabHighlightListener(FriendsTabFragment fragment){this.fragment = fragment;}
    @Override
    public void onTabChanged(String tabId) {

        for(int count=0;count<FriendsTabFragment.tabHost.getTabWidget().getChildCount();count++){
            if(FriendsTabFragment.tabHost.getTabWidget().getChildAt(count).isSelected())
                FriendsTabFragment.tabHost.getTabWidget().getChildAt(count).setBackgroundColor(Color.parseColor("#E6E6E6"));
            else
                FriendsTabFragment.tabHost.getTabWidget().getChildAt(count).setBackgroundColor(Color.TRANSPARENT);

        }

        if(tabId.equals("parent4")){
            fragment.groupTabSelected = true;
            // The options menu is rebuilt only when "parent4" becomes selected. Leaving it just
            // clears the flag.
            fragment.getActivity().supportInvalidateOptionsMenu();
        }
        else{
            fragment.groupTabSelected = false;
        }

    }
}

/*
 * Tab-switch handler for MainActivity. It sets every tab title to the inactive gray, then gives
 * the selected tab the highlight color. If a fragment is flagged as shown, it removes that
 * fragment. It works only through MainActivity's static tabHost, appContext, currentFragment and
 * fragmentShown, not through the instance it holds.
 */
package app.chat;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

public class MainTabChangeListener implements TabHost.OnTabChangeListener
{
    final MainActivity activity;
    
    public MainTabChangeListener(final MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }
    
    public void onTabChanged(final String tabId) {
        for (int i = 0; i < MainActivity.tabHost.getTabWidget().getChildCount(); ++i) {
            ((TextView)MainActivity.tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title)).setTextColor(Color.parseColor("#828282"));
        }
        ((TextView)MainActivity.tabHost.getCurrentTabView().findViewById(R.id.title)).setTextColor(Color.parseColor("#238282"));
        // Clearing fragmentShown after the commit means later tab changes skip the removal until
        // something sets the flag again.
        if (MainActivity.fragmentShown) {
            final FragmentTransaction ft = ((FragmentActivity)MainActivity.appContext).getSupportFragmentManager().beginTransaction();
            ft.remove(MainActivity.currentFragment);
            ft.commit();
            MainActivity.fragmentShown = false;
        }
    }
}

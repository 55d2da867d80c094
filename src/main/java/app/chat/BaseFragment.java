package app.chat;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The base of the app's screens shown in MainActivity: an ActionBarSherlock fragment that can
 * show its host's progress indicator while it loads.
 */
public class BaseFragment extends SherlockFragment {

    /** The host activity's indeterminate progress indicator in the action bar. */
    public class ProgressIndicator {
        public void setProgressVisible(boolean visible) {
            setVisible(visible);
        }

        public void setVisible(boolean visible) {
            SherlockFragmentActivity activity = getSherlockActivity();
            if (activity != null)
                activity.setSupportProgressBarIndeterminateVisibility(visible);
        }
    }

    public ProgressIndicator getHostActivity() {
        return new ProgressIndicator();
    }

    public ProgressIndicator getLoadingController() {
        return new ProgressIndicator();
    }

    public Context getHostContext() {
        return getActivity();
    }
}

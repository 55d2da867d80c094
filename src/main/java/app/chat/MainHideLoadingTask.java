package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

public class MainHideLoadingTask implements Runnable
{
    final MainActivity activity;
    
    public MainHideLoadingTask(final MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }
    
    /**
     * Runnable wrapper that passes false to the progress indicator (postConnectionState posts it).
     */
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}

package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

public class MainShowLoadingTask implements Runnable
{
    final MainActivity activity;
    
    public MainShowLoadingTask(final MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }
    
    /**
     * Runnable wrapper that passes true to the progress indicator (postConnectionState posts it).
     */
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }
}

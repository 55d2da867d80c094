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
     * Runnable wrapper that passes false to postConnectionState.
     */
    public void run() {
        activity.postConnectionState(false);
    }
}

/*
 * Holds the activity given at construction and switches its indeterminate progress visibility off
 * on every run; running it again changes nothing further.
 */
package app.chat;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

/**
 * Runnable that hides ImagePagerOtheruserActivity's progress indicator (showLoading(false)).
 */
public class ImagePagerLoadTask implements Runnable
{
    final ImagePagerOtheruserActivity activity;

    public ImagePagerLoadTask(ImagePagerOtheruserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.setSupportProgressBarIndeterminateVisibility(false);

    }
}

package app.chat;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

/**
 * Runnable that calls showLoading(true) on ImagePagerOtheruserActivity.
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
        this.activity.showLoading(true);

    }
}

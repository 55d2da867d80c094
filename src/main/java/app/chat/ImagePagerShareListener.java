package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

public class ImagePagerShareListener implements DialogInterface.OnClickListener
{
    final ImagePagerOtheruserActivity activity;

    public ImagePagerShareListener(ImagePagerOtheruserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Shares as the session user to "all", passing the same fixed link on every share.
        this.activity.shareImage(activity.session.getUserId(), "all", "http://www.www.com");
    }
}

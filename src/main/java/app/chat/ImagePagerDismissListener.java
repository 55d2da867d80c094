/*
 * Dialog button listener that keeps a reference to an ImagePagerOtheruserActivity but does nothing
 * in onClick, leaving the press to the dialog itself.
 */
package app.chat;

import android.content.DialogInterface;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

public class ImagePagerDismissListener implements DialogInterface.OnClickListener
{
    final ImagePagerOtheruserActivity activity;

    public ImagePagerDismissListener(ImagePagerOtheruserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

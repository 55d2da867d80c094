/*
 * Registers a long-press handler on video thumbnails that does nothing and reports the event as
 * not consumed.
 */
package app.chat;

import android.view.View;

class VideoLongClickListener implements View.OnLongClickListener{

    final SentVideoItem owner;

    VideoLongClickListener(SentVideoItem owner){
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {

        return false;
    }
}

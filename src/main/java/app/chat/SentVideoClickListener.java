/*
 * Opens the sent video when its thumbnail is clicked, but only if the clicked view's tag still
 * equals the row position captured when the row was bound.
 */
package app.chat;

import android.view.View;

class SentVideoClickListener implements View.OnClickListener{
    private final int position;
    final SentVideoItem owner;

    SentVideoClickListener(SentVideoItem owner, int position){
        this.owner = owner;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (position == Integer.parseInt(v.getTag().toString())) {
            owner.openVideo(owner.context);
        }
    }
}

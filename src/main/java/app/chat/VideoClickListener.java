package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * Opens the video only when the clicked view's tag still equals the bound position. parseInt
 * throws when the tag is missing or non-numeric.
 */
class VideoClickListener implements View.OnClickListener {

    final VideoRow row;
    private final int position;

    // -- constructor
    VideoClickListener(final VideoRow row, final int pos) {
        this.row = row;
        this.position = pos;

    }

    @Override
    public void onClick(final View v) {

        // only react when the clicked view still belongs to this row's position
        if (this.position == Integer.parseInt(v.getTag().toString())) {
            row.openVideo(OneToOneChatActivity.getCurrentActivity());
        }
    }

}

package app.chat;

import android.view.View;

/** Long press on a sent picture (twin of VideoLongClickListener): not consumed, the list's own long press selects the row. */
class SenderImageLongClickListener implements View.OnLongClickListener {
    final SenderImageItem owner;

    SenderImageLongClickListener(SenderImageItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}

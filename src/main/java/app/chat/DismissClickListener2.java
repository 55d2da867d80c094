package app.chat;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {

    DismissClickListener2(NewGroupFragment fragment) {
        this.owner = fragment;
    }
    final NewGroupFragment owner;

    @Override
    public void onClick(View v) {
        // Nulled after dismissing, so a repeat click does nothing.
        if (owner.photoPopup != null) {
            owner.photoPopup.dismiss();
            owner.photoPopup = null;
        }

    }

}

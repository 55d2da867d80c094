/*
 * Handles a tap in the friend picker list. The tapped row's ChatGroup becomes the callee, and the
 * fragment switches from the list view back to the keypad view with the call button enabled.
 */
package app.chat;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.welvebex.welvebex.R;

class FriendClickListener implements AdapterView.OnItemClickListener {


    final KeypadFragment fragment;

    FriendClickListener(KeypadFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // getItem must return a ChatGroup or this cast throws; loadFriends fills the list only
        // with ChatGroup rows, including its placeholder.
        ChatGroup cg = (ChatGroup) (((AdapterView<Adapter>) parent).getAdapter())
                .getItem(position);

        // Muted rows are ignored, so the picker stays open and calleeId keeps its previous value.
        if(!cg.isMuted()) {
            fragment.titleLabel.setVisibility(View.GONE);
            fragment.friendListHolder.setVisibility(View.GONE);
            fragment.keypadTable.setVisibility(View.VISIBLE);
            fragment.numberInput.setVisibility(View.VISIBLE);
            fragment.rightLayout.setVisibility(View.VISIBLE);
            fragment.nameLabel.setText(cg.getTitleText());
            fragment.callButton.setVisibility(View.VISIBLE);
            fragment.tabHeader.setName(fragment.getResources().getString(
                    R.string.Keypad_tab));
            // calleeId holds the dialog id as text; startVoiceCall treats any non-null calleeId as
            // a known contact to call.
            fragment.calleeId = String.valueOf(cg.getDialogId());
            fragment.calleeName = cg.getTitleText();
            fragment.callButton.setEnabled(true);
        }

    }
}

/*
 * TextWatcher for the group chat screen whose three callbacks all do nothing, so attaching it to a
 * field changes nothing while typing; the activity is only stored.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvebex.welvebex.activities.GroupChatActivity;

public class EmptyTextWatcher implements TextWatcher {
    final GroupChatActivity activity;

    public EmptyTextWatcher(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

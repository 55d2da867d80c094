package app.chat;

import android.content.Intent;
import android.view.View;

import com.welvebex.welvebex.activities.ChatProfileView;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

/** The partner's picture in the one-to-one bar opens the partner's profile. */
public class ProfileClickListener implements View.OnClickListener {
    final OneToOneChatActivity activity;

    public ProfileClickListener(OneToOneChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChatProfileView.class);
        intent.putExtra("user_id", OneToOneChatActivity.currentUserId);
        intent.putExtra("friendsname", OneToOneChatActivity.getPartnerName(activity));
        activity.startActivity(intent);
    }
}

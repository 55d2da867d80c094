package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.ImmediateReplyPopup;

/**
 * A message that comes while the quick-reply popup is open (App sends its details with the
 * reply-popup marker) is added as a further page; the arrows then show.
 */
public class MessageReceiver extends BroadcastReceiver {

  final ImmediateReplyPopup popup;

  public MessageReceiver(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!ChatConstants.replyUiKey.equals(intent.getStringExtra(BroadcastSender.DETAILS_KIND_KEY)))
      return;
    String from = intent.getStringExtra("sender_id");
    String users = App.getInstance().hasGroupRecord(from) ? App.getInstance().getGroupUsers(from) : null;
    popup.messages.add(new FeedEntry(intent.getStringExtra(BroadcastSender.DETAILS_TEXT_KEY), from,
        intent.getStringExtra(BroadcastSender.DETAILS_NAME_KEY), users, false,
        intent.getStringExtra(BroadcastSender.DETAILS_ID_KEY)));
    popup.pagerAdapter.notifyDataSetChanged();
    int current = popup.messagePager.getCurrentItem();
    popup.previousButton.setVisibility(current > 0 ? View.VISIBLE : View.GONE);
    popup.nextButton.setVisibility(current < popup.messages.size() - 1 ? View.VISIBLE : View.GONE);
  }
}

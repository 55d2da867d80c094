package app.chat;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The popup's page changed: the reply now goes to the shown message's sender (or group), as
 * onCreate sets it for the first one, and the arrows show where there is more.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

  final ImmediateReplyPopup popup;

  public PageChangeListener(ImmediateReplyPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onPageSelected(int position) {
    FeedEntry entry = popup.messages.get(position);
    popup.messageIds = entry.getLink();
    if (entry.getLink() != null)
      popup.senderGuid = entry.getTitle();
    else
      popup.senderName = entry.getTitle();
    if (popup.messageIds != null) {
      popup.recipientIds = new ArrayList<String>(Arrays.asList(popup.messageIds.split("\\s*,\\s*")));
      popup.recipientsJoined = TextUtils.join("\",\"", popup.recipientIds.toArray(new String[popup.recipientIds.size()]));
    }
    entry.setRead(true);
    popup.senderNameView.setText(entry.getSummary());
    popup.previousButton.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
    popup.nextButton.setVisibility(position < popup.messages.size() - 1 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}

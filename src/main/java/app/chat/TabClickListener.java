/*
 * Click handler for one tab view: it leaves the attachment panel for the pager, then moves the
 * pager to its fixed tab index.
 */
package app.chat;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final EmojiPopup popup;
    private final int tabIndex;
    TabClickListener(EmojiPopup popup, int tabIndex) {
        this.popup = popup;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        // Requires showTab to have set tabType first.
        if(popup.tabType.equals("Attachment")){
            popup.attachmentLayout.setVisibility(View.GONE);
            popup.emojiPager.setVisibility(View.VISIBLE);
        }
        popup.emojiPager.setCurrentItem(tabIndex);
    }
}

/*
 * Click handler for a received image: it opens the image pager through the row's loadImages only
 * when the clicked view's tag still equals the position it was created with.
 */
package app.chat;

import android.view.View;

class ImageClickListener implements
		View.OnClickListener {

	private final int position;
	final ImageReceiverRow row;

	ImageClickListener(ImageReceiverRow imageReceiverRow, int position) {
		row = imageReceiverRow;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (position == Integer.parseInt(v.getTag().toString())) {
			row.loadImages(row.senderId, row.chatId, ChatConstants.imageMessageType);
		}
	}

}

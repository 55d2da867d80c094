package app.chat;

import android.view.View;

/**
 * Opens sender image pager when a sender image row is clicked.
 */
class SenderImageClickListener implements View.OnClickListener {

	/** Adapter position bound to this listener. */
	private final int position;

	/** Owning sender image row. */
	final SenderImageItem owner;

	/**
	 * Creates click listener for the current row position.
	 */
	SenderImageClickListener(SenderImageItem owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	/**
	 * Aligns clicked view position with bound item position, then loads and opens images.
	 */
	@Override
	public void onClick(View view) {
		// The tag must hold an integer position, which getView sets. If the tag is missing, this
		// throws. The images load only when the view still carries this listener's position.
		if (position == Integer.parseInt(view.getTag().toString())) {
			String key = owner.userSession.getTableKeyI();
			String key2 = owner.senderName;
			String key3 = ChatConstants.imageMessageKey;
			owner.loadImages(key,key2,key3);
		}

	}
}

package app.chat;

import android.view.View;

/**
 * Toggles playback for the currently clicked voice item.
 */
class ChatItemClickListener implements View.OnClickListener {

	/** Adapter position bound to this listener. */
	private final int position;

	/** Owning row item used to trigger playback. */
	final GroupChatMessageItem adapter;

	/**
	 * Creates click listener for a single adapter position.
	 */
	ChatItemClickListener(GroupChatMessageItem adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	/**
	 * Starts playback only when the clicked view position matches the bound adapter position.
	 */
	@Override
	public void onClick(View view) {
		// The tag must hold an integer position. If it differs from the bound position, the click
		// does nothing.
		if (position == Integer.parseInt(view.getTag().toString())) {
			adapter.togglePlayback(adapter.voicePath, position);
		}

	}
}

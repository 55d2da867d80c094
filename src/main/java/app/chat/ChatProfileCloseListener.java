package app.chat;

import com.welvebex.welvebex.activities.ChatProfileView;

/**
 * Closes the chat profile view when the navigation is done.
 */
public class ChatProfileCloseListener implements NavigationCallback {
	final ChatProfileView view;
/**
 * Instantiates a new chat profile close listener.
 *
 * @param view the view
 */
	public ChatProfileCloseListener(ChatProfileView view) {
		this.view = view;
	}

	/**
	 * Only a completed navigation closes the view. Cancel and error leave it open.
	 */
	@Override
	public void onDone() {
		view.finish();
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError() {
	}
}

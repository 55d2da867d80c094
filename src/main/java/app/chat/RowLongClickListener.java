/*
 * Long-press handler for a voice row that returns false, so the press is not consumed and other
 * handling still sees it.
 */
package app.chat;

import android.view.View;

class RowLongClickListener implements View.OnLongClickListener {
	final VoiceSenderItem item;

	RowLongClickListener(VoiceSenderItem item) {
		this.item = item;
	}
	@Override
	public boolean onLongClick(View view) {
		return false;
	}
}

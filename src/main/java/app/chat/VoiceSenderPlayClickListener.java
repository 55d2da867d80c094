/*
 * Play button handler: when the clicked view's tag matches the row position it was created with,
 * it plays the row's voice file through playVoice.
 */
package app.chat;

import android.view.View;

class VoiceSenderPlayClickListener implements View.OnClickListener {
	final VoiceSenderItem item;
	private final int position;

	VoiceSenderPlayClickListener(VoiceSenderItem item, int i) {
		this.item = item;
		position = i;        
	}


	@Override
	public void onClick(View v) {
		if (position == Integer.parseInt(v.getTag().toString())) {
			item.playVoice(item.voiceFilePath, position);
		}
	}
}

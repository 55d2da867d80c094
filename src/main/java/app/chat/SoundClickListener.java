/*
 * Click handler for a received sound message: it appends ".mp3" unless the name already ends with
 * it (so "voice1" becomes "voice1.mp3"), maps the result through ChatService.mapLegacyName, and
 * plays it via the row's SoundSettings.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.services.ChatService;

class SoundClickListener implements View.OnClickListener {
	final SoundReceiverRow row;
	
	SoundClickListener(SoundReceiverRow soundReceiverRow) {
		row = soundReceiverRow;
	}

	@Override
	public void onClick(View v) {
		final String fileName = row.fileName;
		String songUrl = ChatService.mapLegacyName((!fileName.endsWith(".mp3")) ? (fileName + ".mp3") : fileName);
		row.session.playSound(songUrl);
	}
}

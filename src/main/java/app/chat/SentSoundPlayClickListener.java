/*
 * Plays a sent sound row's file on click: appends .mp3 if it is missing, maps the name through
 * ChatService.mapLegacyName, then hands it to the row's soundSender.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.services.ChatService;

	class SentSoundPlayClickListener implements View.OnClickListener {
		final SoundRow item;

		SentSoundPlayClickListener(SoundRow item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			String fileName = item.fileName;
			if (!fileName.endsWith(".mp3"))
				fileName = fileName + ".mp3";
			fileName = ChatService.mapLegacyName(fileName);
			item.soundSender.playSound(fileName);
		}
	}

/*
 * Stop button handler for a sent voice row. When the clicked view's tag matches the row position
 * it was created with, it stops the shared player, resets the buttons of the row that was playing
 * and sets the App's stored playing index to -1.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.App;

class SentVoiceStopClickListener implements View.OnClickListener {
    final VoiceSenderItem item;
    private final int position;

    SentVoiceStopClickListener(VoiceSenderItem item, int i) {
        this.item = item;
        position = i;
    }


    @Override
    public void onClick(View v) {
        // getView tags the button with its position; a missing or non-numeric tag throws here,
        // outside the try.
        if(position == Integer.parseInt(v.getTag().toString())){
            try {

                item.player.pause();
                item.player.reset();

                // resetPlayerStates must run before the index is cleared, because it looks up the
                // playing row by that index.
                item.active = false;
            	item.resetPlayerStates();
            	((App)item.context.getApplicationContext()).setUnreadCount(-1);

			} catch (Exception e) {
			}
        }
    }
}

/*
 * Starts or resumes playback of the row's filePath when clicked, provided the clicked view's tag
 * still matches the position this listener was built for.
 */
package app.chat;

import android.view.View;

class PlayClickListener implements View.OnClickListener
{
    final VoiceMessageItem row;
    private final int position;
    
    PlayClickListener(final VoiceMessageItem row, final int position) {
        this.row = row;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.position == Integer.parseInt(view.getTag().toString())) {
            this.row.playFile(this.row.filePath, this.position);
        }
    }
}

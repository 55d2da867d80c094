/*
 * Polls the player's position every 100 ms by reposting itself. Any exception stops the reposting
 * and clears the selected row's outgoing flag and position.
 */
package app.chat;

class PlaybackTicker implements Runnable
{
    final VoiceMessageItem row;
    
    PlaybackTicker(final VoiceMessageItem row) {
        this.row = row;
    }
    
    @Override
    public void run() {
        try {
            this.row.currentPosition = this.row.player.getCurrentPosition();
            this.row.handler.postDelayed(this, 100L);
        }
        catch (Exception ex) {
            this.row.selected.setOutgoing(false);
            this.row.selected.setCurrentPosition(0.0);
        }
    }
}

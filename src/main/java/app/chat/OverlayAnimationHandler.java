package app.chat;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the overlay fade by reading and writing the owner's fields on each message.
 */
class OverlayAnimationHandler extends Handler {
  final IndexOverlayAdapter owner; 
  
  OverlayAnimationHandler(IndexOverlayAdapter owner) {
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    
    switch (owner.state) {
      case 1:
        // Move the alpha 20% closer to fully opaque
        owner.fadeAlpha += (1f - owner.fadeAlpha) * .2;
        if (owner.fadeAlpha > .9) {
          // Done fading in set it to 100%
          owner.fadeAlpha = 1f;
          // setState(2) clears pending frames, but the scheduleFrame below queues one more. That
          // frame lands in case 2.
          owner.setState(2);
        }
        
        // Redraw
        owner.listView.invalidate();
        
        // Schedule the next frame after 10ms
        owner.scheduleFrame(10);
        break;
        
      case 2:
        if(owner.swipeEnabled){
          owner.setState(3);
        }
        break;
        
      case 3:
        // Decrease the alpha by 20%
        owner.fadeAlpha -= owner.fadeAlpha * .2;
        if (owner.fadeAlpha < .1) {
          // Done fading out
          owner.fadeAlpha = 0f;
          // The frame queued after this finds state 0 and does nothing.
          owner.setState(0);
        }
        
        // Redraw
        owner.listView.invalidate();
        
        // Schedule the next frame after 10ms
        owner.scheduleFrame(10);
        break;
    }
  }
}

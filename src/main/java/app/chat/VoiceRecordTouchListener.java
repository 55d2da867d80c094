package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.OneToOneChatActivity;

import java.io.IOException;

/**
 * Press-and-hold voice recording: down starts it, up or cancel stops it, and dragging left past
 * the slop discards it.
 */
public class VoiceRecordTouchListener implements android.view.View.OnTouchListener {
   private static final byte[] ENCODED;
   private static int seed;

   static {
      ENCODED = new byte[]{(byte)59, (byte)95, (byte)-63, (byte)-100};
      seed = 99;
   }

   final OneToOneChatActivity activity;

   public VoiceRecordTouchListener(OneToOneChatActivity activity) {
      super();
      this.activity = activity;
   }

   // Decodes an embedded string from ENCODED.
   private static String decode(short start, int base, int lengthFactor) {
      int length = lengthFactor * 3 + 1;
      int value = base * 4 + 49;
      int index = 0;
      byte[] data = ENCODED;
      int position = 3 - start * 2;
      byte[] result = new byte[length];
      int last = length - 1;
      if(data == null) {
         value = last + value;
      }

      while(true) {
         ++position;
         result[index] = (byte)value;
         if(index++ == last) {
            return new String(result, 0);
         }

         value += data[position];
      }
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      SoundSettings soundSettings = App.getInstance().getChatHelper();
      // 0 is ACTION_DOWN. Each cue sound needs settings, a matching sound setting, mode 2 and a
      // checked alert toggle.
      if(event.getAction() == 0) {
         if(soundSettings != null && OneToOneChatActivity.userPrefs.getSoundAlert().equals(decode((short)0, 0, 0).intern()) && App.getInstance().getChatHelper().getMode() == 2 && this.activity.alertToggle.isChecked()) {
            soundSettings.playSound("holdmic.mp3");
         }

         OneToOneChatActivity.setScrollOffset(this.activity, -1.0F);
         this.activity.voiceLayout.setVisibility(0);
         OneToOneChatActivity.setLastUpdate(this.activity, System.currentTimeMillis());

         try {
            OneToOneChatActivity.setRecording(true);
            this.activity.startVoiceRecording();
         } catch (IOException e) {
         }
      } else {
         // 1 is ACTION_UP, 3 is ACTION_CANCEL and 2 is ACTION_MOVE.
         if(event.getAction() != 1 && event.getAction() != 3) {
            // The check needs isRecording, so the discard runs once per press. The recorder is
            // stopped and cleared, and its file is deleted.
            if(event.getAction() == 2 && OneToOneChatActivity.isRecording() && event.getX() < -OneToOneChatActivity.getSlopPx(this.activity)) {
               OneToOneChatActivity.setRecording(false);
               this.activity.voiceLayout.setVisibility(8);
               // startVoiceRecording swallows its own failures, so a recorder that is missing or
               // never started makes stop throw; that is ignored.
               try {
                  OneToOneChatActivity.mediaRecorder.stop();
               } catch (RuntimeException e) {
               }
               OneToOneChatActivity.mediaRecorder = null;
               App.getInstance().deleteFile(OneToOneChatActivity.recordedFile.getPath());
               if(soundSettings != null && OneToOneChatActivity.userPrefs.getSoundAlert().equals(decode((short)0, 0, 0).intern()) && App.getInstance().getChatHelper().getMode() == 2 && this.activity.alertToggle.isChecked()) {
                  soundSettings.playSound("releasemic.mp3");
               }
            }
         } else {
            // Up or cancel stops the recording before the flag is cleared, then plays the send
            // cue.
            OneToOneChatActivity.setScrollOffset(this.activity, -1.0F);
            this.activity.voiceLayout.setVisibility(8);
            this.activity.stopVoiceRecording();
            OneToOneChatActivity.setRecording(false);
            if(soundSettings != null && OneToOneChatActivity.userPrefs.getSoundAlert().equals(decode((short)0, 0, 0).intern()) && App.getInstance().getChatHelper().getMode() == 2 && this.activity.alertToggle.isChecked()) {
               soundSettings.playSound("micsend.mp3");
            }
         }
      }

      // Always returns true, so this listener keeps receiving the rest of the gesture after the
      // down.
      view.onTouchEvent(event);
      return true;
   }
}

package app.chat;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.OneToOneChatActivity;
import com.welvebex.welvebex.messages.CheckDelivered;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles taps in the picker. Type "sound" sends the chosen sound as a chat message, "ringtone"
 * stores it as this user's ringtone, and any other type does nothing.
 */
public class SoundItemClickListener implements android.widget.AdapterView.OnItemClickListener {
   private static final byte[] ENCODED;
   private static int seed;

   static {
      ENCODED = new byte[]{(byte)9, (byte)-19, (byte)-13, (byte)7, (byte)-12, (byte)-12, (byte)-12, (byte)64, (byte)-44, (byte)-12, (byte)20, (byte)-67, (byte)-12, (byte)16, (byte)-12, (byte)2, (byte)-63, (byte)-12, (byte)39, (byte)-69, (byte)-12, (byte)71, (byte)-70, (byte)-12, (byte)-12};
      seed = 33;
   }

   private final Dialog dialog;
   private final String[] sounds;
   private final SoundSettings soundSettings;
   final OneToOneChatActivity activity;
   private final String type;

   public SoundItemClickListener(OneToOneChatActivity activity, String type, Dialog dialog, String[] sounds, SoundSettings soundSettings) {
      super();
      this.activity = activity;
      this.type = type;
      this.dialog = dialog;
      this.sounds = sounds;
      this.soundSettings = soundSettings;
   }

   // Decodes an embedded string from ENCODED.
   private static String decode(byte base, short start, short lengthFactor) {
      int index = -1;
      int value = 121 - base;
      int position = start + 4;
      byte[] data = ENCODED;
      int length = lengthFactor * 21 + 1;
      byte[] result = new byte[length];
      int last = length - 1;
      if(data == null) {
         value = value + -position - 12;
      }

      while(true) {
         ++index;
         result[index] = (byte)value;
         ++position;
         if(index == last) {
            return new String(result, 0);
         }

         value = value + -data[position] - 12;
      }
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // type must be non-null here.
      if(this.type.equals("sound")) {
         this.dialog.dismiss();
         // position indexes sounds directly, so the adapter order must match the array.
         String sound = this.sounds[position];
         // A local preview plays only when settings exist, the chat user's sound setting matches,
         // and the helper mode is 2.
         if(this.soundSettings != null && OneToOneChatActivity.userPrefs.getSoundAlert().equals(decode((byte)(ENCODED[21] + 1), (byte)ENCODED[10], (short)0).intern()) && App.getInstance().getChatHelper().getMode() == 2) {
            this.soundSettings.playSound((new StringBuilder(String.valueOf(sound))).append(".mp3").toString());
         }

         // One id and one time are shared by the database row, the list item and the outgoing
         // message.
         String messageId = AppUtils.randomShortId();
         Date date = new Date();
         String time = new SimpleDateFormat(decode((byte)0, (short)-1, (short)1).intern()).format(Long.valueOf(date.getTime()));
         // The message is stored as sent before any network step, so it appears even when the
         // service is not bound.
         OneToOneChatActivity.chatDatabase.insertMessageIntoTable(String.valueOf(OneToOneChatActivity.currentUserId), messageId, OneToOneChatActivity.userPrefs.getTableKeyI(), String.valueOf(OneToOneChatActivity.currentUserId), (new StringBuilder(String.valueOf(sound))).append(".mp3").toString(), ChatConstants.TYPE_SOUND, ChatConstants.STATUS_SENT, decode((byte)73, (byte)ENCODED[10], (short)0).intern(), "USER_" + String.valueOf(OneToOneChatActivity.currentUserId), time, null, ChatConstants.DEFAULT_STATE, decode((byte)73, (byte)ENCODED[10], (short)0).intern(), decode((byte)73, (byte)ENCODED[10], (short)0).intern(), decode((byte)73, (byte)ENCODED[10], (short)0).intern());
         OneToOneChatActivity.addMessage(new SoundRow((new StringBuilder(String.valueOf(sound))).append(".mp3").toString(), messageId, ChatConstants.STATUS_SENT, time), "", "");
         // Sending and both sender-list updates happen only while the service is bound.
         if(MainActivity.getInstance().isServiceBound()) {
            MessageUrlBuilder.buildSoundEffectUrl(messageId, time, (new StringBuilder(String.valueOf(sound))).append(".mp3").toString(), String.valueOf(OneToOneChatActivity.currentUserId), ChatConstants.TYPE_SOUND);
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildSoundEffectUrl(messageId, time, (new StringBuilder(String.valueOf(sound))).append(".mp3").toString(), String.valueOf(OneToOneChatActivity.currentUserId), ChatConstants.TYPE_SOUND));
            App.getInstance().updateMessageContent(App.getInstance().getReadMessages(), String.valueOf(OneToOneChatActivity.currentUserId), "sender_id", false);
            App.getInstance().updateMessageContent(App.getInstance().getIncomingMessages(), String.valueOf(OneToOneChatActivity.currentUserId), "sender_id", false);
         }

         // The delivery check starts whether or not the message was sent.
         new CheckDelivered(OneToOneChatActivity.activity, messageId, "", String.valueOf(OneToOneChatActivity.currentUserId));
      } else {
         if(this.type.equals("ringtone")) {
            String ringtone = this.sounds[position];
            // The old selection gets type 8 before the new one gets 0. When both positions are the
            // same, the row ends as 0.
            this.activity.ringtoneAdapter.getItem(this.activity.ringtoneAdapter.getCheckedPosition()).setCount(8);
            this.activity.ringtoneAdapter.getItem(position).setCount(0);
            this.activity.ringtoneAdapter.notifyDataSetChanged();
            // Unlike the sound branch, the ringtone always plays, with no setting check.
            App.getInstance().getChatHelper().playSound((new StringBuilder(String.valueOf(ringtone))).append(".mp3").toString());
            // If a row exists for this user it is updated, otherwise one is inserted, so picking
            // again overwrites the stored ringtone.
            Cursor cursor = OneToOneChatActivity.chatDatabase.getRingtone(String.valueOf(OneToOneChatActivity.currentUserId));
            if(cursor.getCount() != 0) {
               OneToOneChatActivity.chatDatabase.updateRingtone(String.valueOf(OneToOneChatActivity.currentUserId), ringtone);
            } else {
               OneToOneChatActivity.chatDatabase.insertRingtone(String.valueOf(OneToOneChatActivity.currentUserId), ringtone);
            }

            cursor.close();
         }

      }
   }
}

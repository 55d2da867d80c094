package app.chat;

import android.os.Environment;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records a sent image message locally, adds it to the chat list and starts its upload. The result
 * string is not read.
 */
public class SendImageCallback implements StringResultCallback {
   private static final byte[] ENCODED;
   private static int seed;

   static {
      ENCODED = new byte[]{(byte)36, (byte)-11, (byte)10, (byte)4, (byte)12, (byte)12, (byte)12, (byte)-64, (byte)44, (byte)12, (byte)-20, (byte)67, (byte)12, (byte)-16, (byte)12, (byte)-2, (byte)63, (byte)12, (byte)-39, (byte)69, (byte)12, (byte)-71, (byte)70, (byte)12, (byte)12};
      seed = 183;
   }

   private final String imageName;
   final OneToOneChatActivity activity;

   public SendImageCallback(OneToOneChatActivity activity, String imageName) {
      super();
      this.activity = activity;
      this.imageName = imageName;
   }

   // Decodes an embedded string from ENCODED.
   private static String decode(short base, byte lengthFactor, byte start) {
      int value = base * 73 + 48;
      byte[] data = ENCODED;
      int position = start * 21 + 4;
      int index = -1;
      int length = lengthFactor * 21 + 1;
      byte[] result = new byte[length];
      int last = length - 1;
      if(data == null) {
         value = last + value - 12;
         ++position;
      }

      while(true) {
         ++index;
         result[index] = (byte)value;
         if(index == last) {
            return new String(result, 0);
         }

         value = value + data[position] - 12;
         ++position;
      }
   }

   @Override
   public void onResult(String result) {
      String messageId = AppUtils.randomShortId();
      Date date = new Date();
      // seed is 183, which is odd, so flag is 1 and the time format uses the arguments (1, 1, 0).
      byte flag = (byte)(seed & 1);
      String time = new SimpleDateFormat(decode(flag, flag, (byte)(flag - 1)).intern()).format(Long.valueOf(date.getTime()));
      // The same id and time go to the row, the list item and the upload task.
      OneToOneChatActivity.chatDatabase.insertMessageIntoTable(String.valueOf(OneToOneChatActivity.currentUserId), messageId, OneToOneChatActivity.userPrefs.getTableKeyI(), String.valueOf(OneToOneChatActivity.currentUserId), this.imageName, ChatConstants.TYPE_IMAGE, ChatConstants.STATUS_SENT, decode((short)0, (byte)0, (byte)1).intern(), "USER_" + String.valueOf(OneToOneChatActivity.currentUserId), time, null, ChatConstants.DEFAULT_STATE, decode((short)0, (byte)0, (byte)1).intern(), decode((short)0, (byte)0, (byte)1).intern(), decode((short)0, (byte)0, (byte)1).intern());
      SenderImageItem item = new SenderImageItem(this.imageName, messageId, ChatConstants.STATUS_SENT, OneToOneChatActivity.appContext, String.valueOf(OneToOneChatActivity.currentUserId), time, "", ChatConstants.DEFAULT_STATE, decode((short)0, (byte)0, (byte)1).intern(), decode((short)0, (byte)0, (byte)1).intern());
      OneToOneChatActivity.addMessage(item, "", "");
      // The upload path is the sent-images folder on external storage followed by imageName.
      String path = Environment.getExternalStorageDirectory() + "/.QBCHAT/QBCHAT_IMAGE/SENT/" + this.imageName;
      new FileUploader(OneToOneChatActivity.appContext, OneToOneChatActivity.userPrefs.getTableKeyI(), String.valueOf(OneToOneChatActivity.currentUserId), path, messageId, item, "jpg", this.imageName, time);
   }
}

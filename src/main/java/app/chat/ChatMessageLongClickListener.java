package app.chat;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.activities.OneToOneChatActivity;

/**
 * A long press opens message options only for rows that are not date headers and whose status
 * matches.
 */
public class ChatMessageLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
   private static final byte[] ENCODED;
   private static int seed;

   static {
      ENCODED = new byte[]{(byte)25, (byte)-16, (byte)-99, (byte)113};
      seed = 35;
   }

   final OneToOneChatActivity activity;

   public ChatMessageLongClickListener(OneToOneChatActivity activity) {
      this.activity = activity;
   }

   // Decodes an embedded string from ENCODED.
   private static String decode(short start, byte lengthFactor, short base) {
      int value = 48 - base * 2;
      int position = 3 - start * 3;
      byte[] data = ENCODED;
      int index = -1;
      int length = 1 - lengthFactor * 2;
      byte[] result = new byte[length];
      int last = length - 1;
      if(data == null) {
         value += -last;
      }

      while(true) {
         ++position;
         ++index;
         result[index] = (byte)value;
         if(index == last) {
            return new String(result, 0);
         }

         value += -data[position];
      }
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Any exception in this block is dropped, and the press still counts as handled.
      try {
         // The drawer closes and its toggle is unchecked together, so they stay in step.
         if(this.activity.slidingDrawer.isOpened()) {
            this.activity.slidingDrawer.close();
            this.activity.menuToggle.setChecked(false);
         }

         Cursor cursor = OneToOneChatActivity.chatDatabase.getMessages(ChatConstants.userKey(String.valueOf(OneToOneChatActivity.currentUserId)), false);
         // With more than 10 stored messages the item at position - 1 is used, and received
         // sticker images are excluded too. A null cursor takes the branch below.
         if(cursor != null && cursor.getCount() > 10) {
            if(OneToOneChatActivity.chatAdapter.getItem(position - 1).getViewRowType() != ChatMessageAdapter.ViewType.DATE_HOLDER && OneToOneChatActivity.chatAdapter.getItem(position - 1).getViewRowType() != ChatMessageAdapter.ViewType.RECEIVER_STICKIMAGE && OneToOneChatActivity.chatAdapter.getItem(position - 1).getHolder().equals(decode((short)0, (byte)0, (short)0).intern())) {
               OneToOneChatActivity.selectMessageFor(this.activity, position - 1);
            }
         } else if(OneToOneChatActivity.chatAdapter.getItem(position).getViewRowType() != ChatMessageAdapter.ViewType.DATE_HOLDER && OneToOneChatActivity.chatAdapter.getItem(position).getHolder().equals(decode((short)0, (byte)0, (short)0).intern())) {
            OneToOneChatActivity.selectMessageFor(this.activity, position);
         }
      } catch (Exception e) {
      }

      // Always consumes the long press, even when no options are shown.
      return true;
   }
}

/*
 * Click handler on the reply popup that opens MainActivity as if from a notification. When the
 * popup has messageIds, it is a group thread: the intent carries a Notification_type built by
 * decodeText and carries senderGuid under a key also built by decodeText. Otherwise it is a
 * one-to-one chat: the type is "chat" and Senderid is set to senderName.
 */
package app.chat;

import android.content.Intent;
import android.view.View;

import com.welvebex.welvebex.activities.ImmediateReplyPopup;
import com.welvebex.welvebex.activities.MainActivity;

public class ReplyPopupOpenAppListener implements View.OnClickListener
{
    private static final byte[] encodedKey = { 118, 51, -22, -16, -9, 5, -4, 7, 9, 7, -9, 5, -4, 7 };
    private static int seed = 24;
    
    final ImmediateReplyPopup popup;
    
    public ReplyPopupOpenAppListener(final ImmediateReplyPopup replyPopup) {
        super();
        popup = replyPopup;
    }
    
    public void onClick(final View v) {
        if (popup.messageIds != null) {
            final Intent intent = new Intent(popup, MainActivity.class);
            intent.putExtra("Notification", true);
            intent.putExtra("Notification_type", decodeText((byte)0, 0, (byte)0).intern());
            intent.putExtra(decodeText((byte)1, 0, (byte)1).intern(), popup.senderGuid);
            popup.startActivity(intent);
        }
        else {
            final Intent intent = new Intent(popup, MainActivity.class);
            intent.putExtra("Notification", true);
            intent.putExtra("Notification_type", "chat");
            intent.putExtra("Senderid", popup.senderName);
            popup.startActivity(intent);
        }
    }

    /******************************** Decoder method *******************************/

    private static String decodeText(byte start, int base, byte size) {
        // decodeText writes base*3+103 as the first byte. Each later byte is the previous one
        // minus the next encodedKey entry plus 2, with reads starting at index 10 - start*6. The
        // length is size*2+5. So (0,0,0) gives 5 bytes read from index 10, and (1,0,1) gives 7
        // bytes read from index 4.
        int keyPos = 10 - start * 6;
        int value = base * 3 + 103;
        byte[] table = encodedKey;
        int length = size * 2 + 5;
        int outPos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + -keyPos++ + 2;
        }

        while (true) {
            out[outPos] = (byte) value;
            if (outPos == last) {
                return new String(out, 0);
            }

            ++outPos;
            byte delta = table[keyPos];
            ++keyPos;
            value += -delta + 2;
        }
    }

}

/*
 * Click handler for a sound picker whose behaviour depends on soundType. For "sound", it dismisses
 * the dialog and may play the effect locally. It then stores the effect as a sent sound-effect
 * message, adds it to the list and sends it to the service. For "ringtone", it moves the check
 * mark in the ringtone adapter, sets the chat helper's ringtone and saves the choice for this
 * dialog. Any other soundType does nothing. The chosen name gets .mp3 appended everywhere except
 * in the stored ringtone record.
 */
package app.chat;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.GroupChatActivity;
import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundPickerItemClickListener implements AdapterView.OnItemClickListener
{
    private static final byte[] ENCODED = {110, 80, 105, -14, -12, -12, -12, 64, -44, -12, 20, -67, -12, 16, -12, 2, -63,
            -12, 39, -69, -12, 71, -70, -12, -12};
    private static int seed = 227;
    final GroupChatActivity activity;

    private final String soundType;
    private final Dialog dialog;
    private final String[] items;
    private final SoundSettings callback;

    public SoundPickerItemClickListener(GroupChatActivity activity, String soundType, Dialog dialog, String[] items,
            SoundSettings callback)
    {
        this.activity = activity;
        this.soundType = soundType;
        this.dialog = dialog;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // soundType must not be null, since equals is called on it.
        if (soundType.equals("sound"))
        {
            dialog.dismiss();
            // position indexes items, so the array must line up with the adapter's positions.
            String itemName = items[position];

            // Local playback needs a callback, a sound-alert setting equal to a decoded string,
            // and a chat state of 2. When any of these fails, the message is still stored and
            // sent.
            if (callback != null && activity.userSession.getSoundAlert().equals(decode((byte) (seed & 5), ENCODED[10], (byte) (seed & 5)).intern()) && App.getInstance().getChatHelper().getChatState() == 2)
            {
                callback.playSound(itemName + ".mp3");
            }

            // One timestamp and one random row id are shared by the database row, the list item
            // and the service message, so all three describe the same message.
            long time = ChatDateUtils.formatTimestamp(ChatDateUtils.currentDateTime());
            // Send it as message as well
            String rowId = AppUtils.randomShortId();

            // The row is stored only if the dialog's table exists; the list item and the send
            // happen either way.
            if (activity.chatDatabase.tableExists(activity.dialogsId, true))
            {
                // Unlike uploaded media, a sound effect is stored directly as statusSent with no
                // pending stage, because nothing has to be uploaded first.
                activity.chatDatabase.insertMessage(rowId, activity.userSession.getUserId(), itemName + ".mp3", activity.dialogsId,
                        ChatDateUtils.formatLongTime(time), "You", "false", ChatConstants.soundEffectType,
                        decode((byte) (seed & 5), ENCODED[10], (byte) (seed & 5)).intern(),
                        decode((byte) 0, ENCODED[10], (byte) (seed & 5)).intern(),
                        decode((byte) 0, ENCODED[10], (byte) (seed & 5)).intern(), ChatConstants.statusSent, "",
                        activity.dialogsId, ChatConstants.unreadFlag);
            }

            GroupChatActivity.addMessageToAdapter(new GroupChatMessageItem(GroupChatActivity.appContext, rowId, itemName + ".mp3",
                    GroupChatActivity.appContext.getResources().getString(R.string.key_me), ChatDateUtils.formatTimestamp(time),
                    true, ChatDateUtils.formatLongDate(time), ImageUtils.wrapPath(activity.userSession.getUserId()), ChatConstants.soundEffectType, activity.dialogsId, activity.userSession.getUserId(),
                    decode((byte) 0, ENCODED[10], (byte) (seed & 5)).intern(),
                    decode((byte) 0, ENCODED[10], (byte) (seed & 5)).intern(), ChatConstants.statusSent, activity.memberIds, ""), "", "");

            Date date = new Date();
            // valueSeed 73 gives starting value 121. With lengthSeed 0 the result has 22 bytes,
            // reading ENCODED[4] through ENCODED[24].
            String timestamp = new SimpleDateFormat(decode((byte) 73, (byte) -1, (short) 0).intern()).format(date.getTime());
            MainActivity.getInstance().sendToService(1, MessageUrlBuilder.buildSoundEffectUrlWithPayload(ChatConstants.soundEffectType, rowId, timestamp, itemName + ".mp3", activity.dialogsId, activity.memberIdsJoined));
            // Both the send and the outgoing-list update happen only while the service is bound.
            if (MainActivity.getInstance().isServiceBound())
            {
                App.getInstance().updateMessageContent(App.getInstance().getOutgoingMessages(), activity.dialogsId, "groupdialog_id", true);
            }
        }
        else if (soundType.equals("ringtone"))
        {
            String itemName = items[position];
            // setCount receives View visibility constants here, hiding the mark on the previously
            // checked row and showing it on the clicked one.
            activity.ringtoneAdapter.getItem(activity.ringtoneAdapter.getCheckedPosition()).setCount(View.GONE);
            activity.ringtoneAdapter.getItem(position).setCount(View.VISIBLE);
            activity.ringtoneAdapter.notifyDataSetChanged();

            // The ringtone is passed to the chat helper with .mp3 appended, but the database below
            // stores the bare name.
            App.getInstance().getChatHelper().setRingtone(itemName + ".mp3");
            // The cursor's row count decides between updating and inserting, so this path inserts
            // only when the dialog has no sound row yet.
            Cursor cursor = activity.chatDatabase.getFriendsSound(activity.dialogsId);
            if (cursor.getCount() != 0)
            {
                // The update takes the dialog id as a String, while the insert below takes it as
                // it is.
                activity.chatDatabase.updateSoundPath(String.valueOf(activity.dialogsId), itemName);
            }
            else
            {
                activity.chatDatabase.insertSoundPath(activity.dialogsId, itemName);
            }

            // The cursor is needed only for its count and is closed once the sound is written.
            cursor.close();
        }
    }

    // Decodes an obfuscated string constant from ENCODED
    private static String decode(byte valueSeed, byte offsetSeed, short lengthSeed)
    {
        // Length is 22 minus 21 per lengthSeed, so seed 0 gives 22 bytes and seed 1 gives 1.
        int length = 22 - lengthSeed * 21;
        byte[] data = ENCODED;
        int index = 0;
        int offset = offsetSeed + 4;
        // The starting value is valueSeed plus 48.
        int value = valueSeed + 48;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            value = value + -offset - 12;
        }
        while (true)
        {
            // The offset advances before each write, so the first table byte used is
            // data[offsetSeed + 5].
            offset++;
            out[index] = (byte) value;
            if (index == last)
            {
                return new String(out, 0);
            }
            index++;
            // Each further byte subtracts the table byte and 12 from the running value; the byte
            // cast keeps the low eight bits.
            value = value + -data[offset] - 12;
        }
    }
}

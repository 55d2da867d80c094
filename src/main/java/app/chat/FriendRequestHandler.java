/*
 * Stores a friend request delivered as the first Ticket of a list, mapping Ticket getters onto
 * message fields (getImageUrl gives the sender id, getCategory the sender phone, and so on). The
 * steps run in order. The sender's USER_ table is created if missing, the sender joins group "5",
 * a user record is inserted and a group record is added if absent. After that the supplied
 * ShowHideCallback is hidden and a notification may be shown. Any exception stops the remaining
 * steps and is only logged. decodeString builds short literal values from a four-byte table.
 */
package app.chat;

import android.database.Cursor;
import android.util.Log;

import com.welvebex.welvebex.App;

import java.util.ArrayList;

public class FriendRequestHandler implements ChatListCallback {

    final App app;


    /**
     * Hidden only after all records are written. It is not hidden when an earlier step throws.
     */
    private final ShowHideCallback task;

    public FriendRequestHandler(App app,
                                ShowHideCallback task) {
        this.app = app;
        this.task = task;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(ArrayList<Ticket> msg) {
        try {
            // Only element 0 is read, and an empty list throws IndexOutOfBoundsException into the
            // catch.
            String senderId = msg.get(0).getImageUrl();
            String message = msg.get(0).getDescription();
            String senderPhone = msg.get(0).getCategory();
            String statusText = msg.get(0).getPriority();
            String username = msg.get(0).getSortKey();
            String type = msg.get(0).getDate();
            String source = msg.get(0).getCode();

            // A non-numeric source throws before any database write, and the catch logs it.
            int sourceValue = Integer.parseInt(source);
            // Sources above 200 are replaced with a decoded constant, and lower ones are kept. For
            // example, "250" is replaced while "150" stays "150".
            if (sourceValue > 200)
                source = decodeString((short) 0x000, (short) 0x0000, (short) 0x3).intern();

            String dateSent = msg.get(0).getSubject();
            String dateSentIndex = msg.get(0).getVenue();
            String dateReceived = msg.get(0).getTime();
            String groupId = msg.get(0).getCountry();
            String location = msg.get(0).getCity();
            String name = msg.get(0).getEmail();
            String firstName = msg.get(0).getWebsite();
            String lastName = msg.get(0).getPhone();
            String latitude = msg.get(0).getZipCode();
            String longitude = msg.get(0).getStreet();
            String status = msg.get(0).getThumbUrl();

            // check if sender exists
            Cursor cc = app.dbHelper.findContact(senderId);
            if (cc != null) {
                if (cc.getCount() == 0) {
                    Cursor d = app.dbHelper.queryUserTable(
                            "USER_" + senderId, false);

                    if (d == null)  // if no table then create
                        app.dbHelper.ensureUserTable("USER_" + senderId);
                    else
                        d.close();
                }
                cc.close();
            }
            
            App.getInstance().addGroupMember("5", senderId);

            // senderId must parse as an int. If it does not, the exception skips the group record,
            // the hide step and the notification.
            app.dbHelper.insertUserRecord(
                    Integer.parseInt(senderId),
                    senderPhone, type, source, dateSent, message,
                    dateSentIndex, dateReceived, groupId, location,
                    name, firstName, lastName, status,
                    decodeString((short) 0x0000, (short) 0x0000, (short) 0x0003).intern(),
                    decodeString((short) 0x0000, (short) 0x0000, (short) 0x0003).intern(),
                    latitude, longitude,
                    decodeString((short) 0x0000, (short) 0x0000, (short) 0x0002).intern(),
                    statusText,
                    username,
                    senderId);


            Cursor data = app.dbHelper.findGroup(senderId);
            if (data != null) {
                // create group record if none exists
                if (data.getCount() == 0)
                    app.dbHelper.insertGroupRecord(senderId, decodeString((short) 0x0000, (short) 0x0000, (short) 0x0000).intern());
                data.close();
            }

            // Runs after the database writes, so the callback sees the request already stored.
            task.onHide();

            // A notification appears only when notification 10 is not already active and the
            // active chat is the contacts chat.
            if (!app.notifier.isNotificationActive(10)) {
                if (app.session.getActiveChat().equals(ChatConstants.contactsChatKey)) {
                    app.notifier.showCustomNotification(senderId, app.getResources().getString(com.welvebex.welvebex.R.string.newkey_frrequest),
                            app.notificationId, "friendrequest", false);
                }

            }
        } catch (Exception e) {
            Log.e("FriendRequestHandler", "Failed to store friend request", e);
        }
    }

    private static final byte[] ENCODED_BYTES = {99, -58, 13, -46};
    private static int seed = +91;

    /**
     * Builds index*4 + 1 bytes. The first byte is 51 - i. Each later byte subtracts the
     * ENCODED_BYTES entry at a position that starts one past 3 - length*2 and advances by one per
     * byte. The result is not interned here, so the callers intern it.
     */
    private static String decodeString(short length, short index, short i) {
        int j = 3 - length * 2;
        int k = index * 4 + 1;
        byte[] buf = ENCODED_BYTES;
        int count = 0;
        int x = 51 - i;
        byte[] stringBuilder = new byte[k];
        int y = k - 1;
        if (buf == null) {
            x = j + -x;
        }
        while (true) {
            j++;
            stringBuilder[count] = (byte) x;
            if (count++ == y) {
                return new String(stringBuilder, 0);
            }
            x += -buf[j];
        }
    }

}

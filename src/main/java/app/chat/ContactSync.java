/*
 * Processes the server's contact-list reply. onResult parses a JSON array of user objects. Users
 * missing from the local database get a new record, their own USER_ table, group membership and a
 * user field; users already stored get their name, status and location refreshed. The mode string
 * passed in then picks which per-user status change or broadcast follows. onComplete builds an
 * AlarmScheduler whose listener holds a reference back to this instance. Literal keys and values
 * are built at run time by decodeString from the shared decodeKey table.
 */
package app.chat;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.commonutil.AlarmScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSync implements StringCallback {
    final App app;
    /**
     * Compared with ChatConstants.isNewUserKey, refreshNowKey and checkContactKey. Any other value
     * skips both the bundle flag and the per-user calls. It must be non-null, because equals is
     * called on it.
     */
    private final String mode;

    /**
     * Delta table read by decodeString. Every argument expression in this class indexes into it,
     * so reordering or resizing it changes every derived string.
     */
    private static final byte[] decodeKey = {(byte) 43, (byte) 31, (byte) -48, (byte) 67, (byte) -5, (byte) -6, (byte) 8, (byte) 3, (byte) -13, (byte) 12, (byte) -8, (byte) 1, (byte) -19, (byte) 19, (byte) 1, (byte) -2, (byte) -6, (byte) 6, (byte) -12, (byte) 15, (byte) -7, (byte) 0, (byte) -5};
    /**
     * Static and mutable, but only read here. It is masked with 0x160 to form one start argument
     * at the addGroupMember call.
     */
    private static int decodeCounter = 209;

    public ContactSync(App app, String mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public void onComplete() {
        // An empty Bundle is passed with the value 5 and a listener wrapping this sync.
        Bundle bundle = new Bundle();
        new AlarmScheduler(App.appContext, bundle, 5, new SyncAlarmListener(ContactSync.this));
    }

    @Override
    public void onResult(String response) {
        // Runs before any parsing, so the session key changes even when the response is not valid
        // JSON.
        app.session.setKey(decodeString(decodeKey[6], (short) (-decodeKey[20]), (byte) (decodeKey[3] - 1)));
        MainActivity.onContactsReceived();
        // Also set before parsing, whatever number of users the response holds.
        MainActivity.pendingCount = 1;

        try {
            JSONArray res = new JSONArray(response);
            // Three parallel arrays sized to the response, where index i in each describes the
            // same user.
            Integer[] ids = new Integer[res.length()];
            String[] names = new String[res.length()];
            String[] numbers = new String[res.length()];

            // Collects the mode flag and the caller's own phone, id and name. Any failure while
            // filling it is swallowed so that user processing still runs.
            JSONObject bundle = new JSONObject();

            try {
                if (mode
                        .equals(ChatConstants.isNewUserKey)) {
                    bundle.put(ChatConstants.isNewUserJoiningKey, "true");
                } else if (mode
                        .equals(ChatConstants.refreshNowKey)) {
                    bundle.put(ChatConstants.refreshNowMyInfoKey, "true");
                }

                bundle.put(ChatConstants.phoneNumberKey, app.session.getPhone());
                bundle.put(ChatConstants.qbIdKey, app.session.getUserId());
                bundle.put(ChatConstants.nameKey, app.session.getName());
            } catch (Exception e) {
            }

            // process users in response
            for (int i = 0; i < res.length(); i++) {
                // A missing key in any entry throws JSONException. That exception ends the whole
                // loop at the outer catch, while users already processed stay written.
                JSONObject obj = res.getJSONObject(i);
                String name = obj.getString(decodeString(
                        (byte) (decodeKey[7] + 1),
                        (short) decodeKey[19],
                        (byte) (decodeKey[19] + 3)));

                String qbId = obj.getString("qbid");
                String number = obj.getString("phonenumbr");
                double latitude = obj.getDouble("lat");
                double longitude = obj.getDouble("long");
                String status = obj.getString(decodeString(
                        decodeKey[21],
                        (short) (-decodeKey[20]),
                        decodeKey[21]));

                String firstName = obj.getString(decodeString(
                        decodeKey[11],
                        decodeKey[21],
                        (byte) (-decodeKey[4])));

                // A non-numeric qbid throws NumberFormatException. The outer catch takes only
                // JSONException, so this one propagates out of onResult.
                ids[i] = Integer.parseInt(qbId);
                names[i] = name;
                numbers[i] = number;

                // A cursor with zero rows means the user is new and takes the full insert path.
                // Otherwise only name, status and location are refreshed.
                Cursor cursor = app.dbHelper.getUserById(Integer.parseInt(qbId));

                if (cursor.getCount() == 0) { // if doesnt exist then add user record here
                    // Set to true as soon as any user in the response is new.
                    ContactSync.this.app.ready = true;
                    try {
                        // firstName and status arrive Base64-encoded and then URL-escaped, so each
                        // is decoded twice before storage. Several other columns receive
                        // ChatConstants key values as placeholders. The arguments are positional
                        // and must follow insertUserRecord's order.
                        app.dbHelper.insertUserRecord(
                                Integer.parseInt(qbId),
                                Uri.decode(AppUtils.base64Decode(firstName)),
                                ChatConstants.firstNameKey, ChatConstants.lastNameKey,
                                ChatConstants.statusKey, Uri.decode(AppUtils.base64Decode(status)),
                                ChatConstants.addressKey, ChatConstants.cityKey,
                                ChatConstants.stateKey, ChatConstants.zipKey,
                                ChatConstants.emailKey, ChatConstants.contactsChatKey,
                                ChatConstants.mobileKey, number,
                                decodeString(decodeKey[6],
                                        (short) (-decodeKey[20]),
                                        (byte) (decodeKey[3])),
                                decodeString(decodeKey[6],
                                        (short) (-decodeKey[20]),
                                        (byte) (decodeKey[3] - 1)),
                                ChatConstants.typeKey, ChatConstants.sourceKey,
                                decodeString(decodeKey[6],
                                        (short) (-decodeKey[20]),
                                        (byte) (decodeKey[3])),
                                String.valueOf(latitude),
                                String.valueOf(longitude), name);

                        // Each new user also gets a table named USER_ followed by its id, for
                        // example USER_42 for qbid "42".
                        app.dbHelper.ensureUserTable("USER_" + qbId);

                        App.getInstance().addGroupMember(
                                decodeString(decodeKey[6],
                                        (short) (-decodeKey[20]),
                                        (byte) (decodeCounter & 0x160)), qbId);

                        try {
                            // Inserts the user field when findUser returns no rows and updates it
                            // otherwise. The finally closes the cursor on both paths. Failures
                            // here are swallowed, so they never reach the log call below.
                            Cursor data = app.dbHelper.findUser(qbId);
                            if (data != null) {
                                try {
                                if (data.getCount() == 0)
                                    app.dbHelper.insertUserField(qbId,
                                            decodeString(
                                                    decodeKey[6],
                                                    (short) (-decodeKey[20]),
                                                    (byte) (decodeKey[3] - 1)));
                                else
                                    app.dbHelper.updateUserField(qbId,
                                            decodeString(
                                                    decodeKey[6],
                                                    (short) (-decodeKey[20]),
                                                    (byte) (decodeKey[3] - 1)));
                                } finally {
                                    data.close();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        // Logs the failure and continues with the next user; the mode-specific
                        // calls below still run for this one.
                        Log.e("ContactSync", "Could not add user " + qbId, e);
                    }
                } else {    // also update location
                    try {
                        // For an existing user, name and status get the same double decoding as on
                        // insert, and the coordinates are replaced. Every exception here is
                        // ignored.
                        app.dbHelper.updateUserLocation(Uri.decode(AppUtils.base64Decode(firstName)),
                                Uri.decode(AppUtils.base64Decode(status)),
                                Integer.parseInt(qbId),
                                String.valueOf(latitude),
                                String.valueOf(longitude));
                    } catch (NumberFormatException ee) {
                    } catch (Exception eee) {
                    }
                }
                // Closed after either branch and before the mode-specific calls.
                cursor.close();

                // With the new-user mode, only a status change is reported. With the refresh mode,
                // a contact-adapter broadcast goes out and then a status change with a different
                // decoded value. With the check-contact mode, only the broadcast is sent.
                if (mode
                        .equals(ChatConstants.isNewUserKey)) {
                    app.handleStatusChange(Integer.parseInt(qbId), decodeString(decodeKey[6],
                            (short) (-decodeKey[20]),
                            (byte) (decodeKey[3] - 1)));
                } else if (mode
                        .equals(ChatConstants.refreshNowKey)) {
                    BroadcastSender.sendReceived(App.getInstance(), qbId, number, ChatConstants.notifyContactAdapterKey);

                    app.handleStatusChange(Integer.parseInt(qbId), decodeString(decodeKey[6],
                            (short) (-decodeKey[20]),
                            (decodeKey[3])));
                } else if (mode
                        .equals(ChatConstants.checkContactKey)) {
                    BroadcastSender.sendReceived(App.getInstance(), qbId, number, ChatConstants.notifyContactAdapterKey);
                }
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing key stops processing here, and earlier users keep their
            // database changes.
            Log.e("ContactSync", "Could not read contact list", e);
        }
    }

    /**
     * Builds 9 - length bytes. The first byte is 115 - start. Each following byte adds the next
     * decodeKey entry, starting at index offset + 4, so offset + 4 + size - 2 must stay below 23.
     * The bytes become chars through the String(byte[], int hibyte) constructor with high byte 0,
     * and the result is interned.
     */
    private static String decodeString(short length, short offset, byte start) {
        int index = offset + 4;
        int count = 0;
        int size = 9 - length;
        int value = 115 - start;
        byte[] table = decodeKey;
        byte[] result = new byte[size];
        int last = size - 1;
        if (table == null) {
            value += last;
            index++;
        }
        while (true) {
            result[count] = (byte) value;
            if (count == last) {
                return new String(result, 0).intern();
            }
            count++;
            value += table[index];
            index++;
        }
    }
}

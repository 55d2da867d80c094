/*
 * Gathers user ids from a cursor and joins them into one quoted list. It then builds a URL chosen
 * by the update type and hands it to MainActivity's bound service as message 1. All of this runs
 * from the constructor.
 */
package app.chat;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.welvebex.welvebex.activities.MainActivity;

public class UserUpdateSender {
    private static final byte[] keyBytes;
    private static int keyOffset;
    UserPrefs helper;
    ChatDatabase settings;
    Context context;
    String latitude;
    String longitude;

    static {
        keyBytes = new byte[]{112, 21, -111, -95, 11, -11, -4, -9};
        keyOffset = 88;
    }

    public UserUpdateSender(Cursor cursor, String progressNotifier, Context context, String type, String lat, String lng) {
        latitude = "1.0";
        longitude = "1.0";
        this.context = context;
        Location location = ActivityTracker.getLastLocation();
        // When a last location exists, it replaces the lat and lng arguments passed to
        // sendUserIds.
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
        settings = ChatDatabase.getInstance(context);
        helper = new UserPrefs(context);
        sendUserIds(cursor, progressNotifier, type, lat, lng);
    }

    public void sendUserIds(Cursor imageChatCursor, String progressNotifier, String type, String lat, String lng) {
        // An empty cursor sends nothing. Otherwise the array is sized to the row count and filled
        // from the first row on.
        if (imageChatCursor.getCount() != 0) {
            String[] userIds = new String[imageChatCursor.getCount()];
            imageChatCursor.moveToFirst();
            int i = 0;
            do {
                String userId = imageChatCursor.getString(imageChatCursor.getColumnIndex("user_id"));
                userIds[i++] = userId;
                imageChatCursor.getString(imageChatCursor.getColumnIndex(new String(decodeKey(0, (byte) 0, 1)).intern()));
            } while (imageChatCursor.moveToNext());
            String url = null;
            AppUtils.randomShortId();
            // The ids are joined with a quote-comma-quote separator; for example, ids a and b
            // become a","b.
            String useIds = TextUtils.join("\",\"", userIds);
            // A type that matches none of the three keys leaves url null, and that null is still
            // passed on.
            if (type.equals(ChatConstants.imageUpdateKey)) {
                url = MessageUrlBuilder.buildStampedUrlWithEmpty(new String(decodeKey(0, (byte) 1, 0)).intern(), useIds);
            } else if (type.equals(ChatConstants.statusUpdateKey)) {
                url = MessageUrlBuilder.buildJsonArrayUrl(progressNotifier, useIds);
            } else if (type.equals(ChatConstants.profileUpdateKey)) {
                url = MessageUrlBuilder.buildEncodedUrlWithChannel(new String(decodeKey(0, (byte) 1, 0)).intern(), useIds);
            }
            notifyMainActivity(url);
        }
    }

    public void notifyMainActivity(String action) {
        // If the service is not bound, the URL is dropped without retry.
        if (MainActivity.getInstance().isServiceBound()) {
            MainActivity.getInstance().sendToService(1, action);
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeKey(final int offset, final byte start, final int size) {
        // The first byte is 97 - start * 49. The length is size * 4 + 1, so size 1 gives 5 bytes
        // and size 0 gives 1 byte.
        int value = 97 - start * 49;
        int pos = 0;
        int length = size * 4 + 1;
        int index = 3 - offset * 3;
        byte[] data = keyBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + last + 4;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            // Each further byte adds the next table entry, starting at index 3 - offset * 3 + 1,
            // plus 4.
            value = value + data[index] + 4;
        }
    }
}

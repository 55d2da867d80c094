/*
 * Turns a push intent forwarded by GcmBroadcastReceiver into a status-bar notification.
 * onHandleIntent asks GoogleCloudMessaging for the message type and builds text from a decoded
 * prefix plus the extras. showNotification then posts that text with a tap action that opens
 * MainActivity carrying it. Fixed strings, including the worker name passed to the superclass, are
 * rebuilt at run time by decodeString from scrambledBytes. After handling, the wake lock taken
 * when the receiver started this service is released.
 */
package com.welvebex.welvebex.messages;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;

import app.chat.ChatDatabase;
import android.support.v4.app.NotificationCompat;

public class GCMIntentService extends IntentService {
	
    private static final String TAG = GCMIntentService.class.getSimpleName();
    
    ChatDatabase messageStore = ChatDatabase.getInstance(App.getInstance());

    public GCMIntentService() {
    	
        // IntentService uses this name for its worker thread.
        super(decodeString(scrambledBytes[47], scrambledBytes[12], scrambledBytes[29]));

    }

    private NotificationManager notificationManager;

    private static int cipherSeed = 86;

    private static final byte[] scrambledBytes = {117, -121, -9, -85, -4, 10, -45, 46, 33, 5, -11, -3, 3, -6, -2, 19,
            -11, 6, -1, 33, 7, -7, 15, -15, -1, -68, 77, -8, 14, 0, -18, 6, -2, 14, -83, 79, -1, -78, 83, -14, 13, 4,
            -17, 13, -56, -26, 18, 9, -10, -68, 69, 13, 0, -3, 3, -56, -26, -8, 14, 0, -18, 6, -2, 19, -2, 2, 4, 13,
            -17, -1, -42, -26, 28, 10, -36, 37, 6, -15, 9, 6, -33, 18, 13, 4, -13, -6, 2};

    // Rebuilds a string by summing consecutive deltas from scrambledBytes
    private static String decodeString(short numScrambledBytes, short unscrambledValue,
            byte limit) {

        // The output length is the first argument plus 7, and the first byte is the second
        // argument plus 0x44. Each later byte adds the next delta from scrambledBytes, starting at
        // index 72 minus the third argument. For example, a first argument of 2 yields 9 bytes,
        // built with 8 deltas.
        int a = numScrambledBytes + 7;
        byte[] b = scrambledBytes;
        int k = 72 - limit;
        int i = 0;
        int j = unscrambledValue + 0x44;
        byte[] s = new byte[a];
        if (b == null)
        {
            j += k++;
        }
        for (;;)
        {
            s[i] = (byte) j;
            i += 1;
            if (i == a)
            {
                break;
            }
            byte c = b[k];
            k += 1;
            j += c;
        }

        // This String constructor maps each byte to a char from 0 to 255 without charset decoding;
        // intern returns the pooled instance.
        String vName = new String(s, 0);

        return vName.intern();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Send errors, deleted-message notices and normal messages each get their own prefix;
            // any other type posts nothing.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification(new StringBuilder(decodeString(scrambledBytes[9], scrambledBytes[22], (byte) -scrambledBytes[45])).append(extras.toString()).toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                byte key;
                showNotification(new StringBuilder(decodeString((byte) (cipherSeed >>> 2), key = scrambledBytes[29], (byte) (key | 0x35))).append(extras.toString()).toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showNotification(new StringBuilder(decodeString(scrambledBytes[12], scrambledBytes[28], scrambledBytes[47])).append(extras.toString()).toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void showNotification(String data) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent rintent = new Intent(this, MainActivity.class);
        byte key = scrambledBytes[29];
        rintent.putExtra(decodeString(key, (byte) (key | 0x29), scrambledBytes[22]), data);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extra is
        // replaced by the newest text instead of a new intent being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, rintent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.drawable.dummyuser)
                .setContentTitle(decodeString(scrambledBytes[47], scrambledBytes[12], (byte) -scrambledBytes[25]))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data))
                .setContentText(data);

        notiBuilder.setContentIntent(pendingIntent);
        // The fixed id 1 makes each notification replace the previous one instead of stacking.
        notificationManager.notify(1, notiBuilder.build());
    }

}

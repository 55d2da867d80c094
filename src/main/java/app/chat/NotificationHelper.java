/*
 * Posts status-bar notifications that lead back to MainActivity, with the back stack built by
 * TaskStackBuilder from MainActivity's parent stack. There are two forms: a simple builder-based
 * one, and a custom-layout one whose avatar, vibration and sound depend on the sender and on user
 * settings. showCustomNotification reads the per-friend sound flag from ChatDatabase into the
 * soundOnOff field before choosing a sound. The settings values it compares against are rebuilt by
 * decode from the byte table.
 */
package app.chat;

import android.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;


public class NotificationHelper {
    private static final byte[] stringData = {31, -112, 117, 8, 8, -6, 3, -8};
    private static int stringSeed = 224;
    Context context;
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    /**
     * Holds the sender's sound flag read in showCustomNotification, or the decoded default when
     * the database has no row for that sender.
     */
    String soundOnOff;
    ChatDatabase database;
    UserPrefs settings;

    public NotificationHelper(Context context) {
        this.soundOnOff = decode(0, (byte) 0, (byte) 0).intern();
        this.context = context;
        this.settings = new UserPrefs(context);
        this.database = ChatDatabase.getInstance(context);
    }

    public void showNotification(String notificationTitle, String notificationText, int notificationID) {
        // setDefaults(1) is Notification.DEFAULT_SOUND.
        this.builder = new NotificationCompat.Builder(this.context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(notificationTitle).setContentText(notificationText).setDefaults(1);
        // 1073741824 is PendingIntent.FLAG_ONE_SHOT, and every call uses request code 0.
        PendingIntent resultPendingIntent = TaskStackBuilder.create(this.context).addParentStack(MainActivity.class).addNextIntent(new Intent(this.context, MainActivity.class)).getPendingIntent(0, 1073741824);
        this.builder.setContentIntent(resultPendingIntent);
        this.builder.setAutoCancel(true);
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        // Posting again with the same notificationID replaces the earlier notification.
        this.notificationManager.notify(notificationID, this.builder.build());
    }

    public void showCustomNotification(String whichUser, String Message, int notificationID, String type, boolean justTicker) {
        NotificationManager notificationManager;
        long when = System.currentTimeMillis();
        notificationManager = (NotificationManager) this.context.getSystemService("notification");
        RemoteViews contentView;
        // API 21 and later get their own layout; older versions use the b421 variant.
        if (Build.VERSION.SDK_INT >= 21) {
            contentView = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification_view);
        } else {
            contentView = new RemoteViews(this.context.getPackageName(), R.layout.custom_notification_viewb421);
        }
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        String name = App.getInstance().getDisplayName(whichUser);
        String tickerText = name + ": " + Message;
        // When justTicker is set, the sender's name is left out of the ticker text.
        if (justTicker) {
            tickerText = Message;
        }
        Notification notification = new Notification(R.drawable.ic_launcher, tickerText, when);
        // The avatar loads asynchronously from a URL built from whichUser.
        // NotificationImageCallback writes the bitmap into this same RemoteViews, and nothing in
        // that callback posts the notification again.
        ImageLoader.getInstance().loadImage(UrlHelper.buildFullUrl(whichUser), new NotificationImageCallback(this, contentView));
        contentView.setTextViewText(R.id.title, name);
        contentView.setTextViewText(R.id.text, Message);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(this.context, MainActivity.class);
        notificationIntent.putExtra("Notification", true);
        notificationIntent.putExtra("Notification_type", type);
        PendingIntent.getActivity(this.context, 0, notificationIntent, 0);
        notification.contentIntent = TaskStackBuilder.create(this.context).addParentStack(MainActivity.class).addNextIntent(notificationIntent).getPendingIntent(0, 1073741824);
        // Adding 4 sets Notification.DEFAULT_LIGHTS.
        notification.defaults |= 4;
        // An empty cursor means there is no per-friend row, so the default is restored instead of
        // keeping the previous sender's value.
        Cursor soundSet = this.database.getFriendsSound(whichUser);
        if (soundSet.getCount() != 0) {
            soundSet.moveToFirst();
            this.soundOnOff = soundSet.getString(soundSet.getColumnIndex("sound_on_off"));
        } else {
            this.soundOnOff = decode(0, (byte) 0, (byte) 0).intern();
        }
        soundSet.close();
        // Adding 2 sets Notification.DEFAULT_VIBRATE when the vibrate setting matches.
        if (this.settings.getVibrateAlert().equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.defaults |= 2;
        }
        // The sound depends on type. The decoded type and chat play caio only when both the global
        // voice setting and the per-friend flag match. The two request types play velok and
        // chathelper plays huwi, checking only the global setting. Any other type gets no custom
        // sound.
        if (type.equals(decode(0, (byte) 55, (byte) 1).intern()) && this.settings.getVoiceAlert().equals(decode(0, (byte) 1, (byte) 0).intern()) && this.soundOnOff.equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/caio");
        } else if (type.equals("chat") && this.settings.getVoiceAlert().equals(decode(0, (byte) 1, (byte) 0).intern()) && this.soundOnOff.equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/caio");
        } else if (type.equals("friendrequest") && this.settings.getVoiceAlert().equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/velok");
        } else if (type.equals("grouprequest") && this.settings.getVoiceAlert().equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/velok");
        } else if (type.equals("chathelper") && this.settings.getVoiceAlert().equals(decode(0, (byte) 1, (byte) 0).intern())) {
            notification.sound = Uri.parse("android.resource://" + this.context.getPackageName() + "/raw/huwi");
        }
        notificationManager.notify(notificationID, notification);
    }

    public boolean isNotificationActive(int notificationID) {
        // 536870912 is FLAG_NO_CREATE, so this returns true only if a PendingIntent already exists
        // for a plain MainActivity intent under request code notificationID.
        return PendingIntent.getActivity(this.context, notificationID, new Intent(this.context, MainActivity.class), 536870912) != null;
    }

    // Rebuilds an encoded string constant from the byte table.
    private static String decode(int i, byte b, byte b2) {
        // The output is b2 * 4 + 1 bytes long, so b2 = 1 gives five. The first byte is b + 48, and
        // each later byte adds the next table entry plus 3, reading from index 4 - 3*i onward.
        int _constant = b + 48;
        int _size = (b2 * 4) + 1;
        int _index = 0;
        int _constantIndex = 3 - (i * 3);
        byte[] _buffer = stringData;
        byte[] _data = new byte[_size];
        if (_buffer == null) {
            _constant += _constantIndex + 3;
        }
        while (true) {
            int _index2 = _index;
            _constantIndex++;
            _index = _index2 + 1;
            _data[_index2] = (byte) _constant;
            if (_index == _size) {
                return new String(_data, 0);
            }
            _constant = (_constant + _buffer[_constantIndex]) + 3;
        }
    }
}

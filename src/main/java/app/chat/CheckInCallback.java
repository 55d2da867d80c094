/*
 * Completes check-in once the lookup delivers its list. The first entry's category is stored with
 * the phone number as user data, the status text is set, and a profile update task starts with the
 * default settings. The local settings are then reset to the same defaults, and the tone, alert,
 * phone and privacy values are set. Finally the main screen opens with a welcome-back flag. The
 * decode helper builds the strings handed to the tone and privacy setters, and onComplete only
 * hides the progress indicator.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.PhoneNumberActivity;

import java.util.ArrayList;

/**
 * Completes the check-in on the phone number screen once the lookup returns.
 */
public class CheckInCallback implements ChatListCallback {
	private static final byte[] encodedStrings = {105, -128, 66,   89};
	private static int flags = 233;
        final PhoneNumberActivity activity;
	private final String phoneNumber;
	
	public CheckInCallback(PhoneNumberActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onResult(ArrayList<Ticket> list) {
		
		// The list must hold at least one entry; an empty list throws IndexOutOfBoundsException
		// here, before any preference is written.
		list.get(0).getDescription();
		String networkNumber = list.get(0).getCategory();
		
		activity.prefs.setUserData(networkNumber, phoneNumber, "");
		activity.prefs.setStatusText(activity.getResources().getString(R.string.checkin_txt));
		
		// Values are positional: user id, update type, then the defaults. CheckInListener ignores
		// the task's callbacks, so the flow below never waits for it.
		new UpdateProfileTask(activity, new CheckInListener(this)).execute(new String[]{activity.prefs.getUserId(), ChatConstants.UPDATE_TYPE,ChatConstants.DEFAULT_SHOW_ONLINE,ChatConstants.DEFAULT_SHOW_LAST_SEEN,ChatConstants.DEFAULT_SHOW_PHOTO,ChatConstants.DEFAULT_SHOW_STATUS,ChatConstants.DEFAULT_READ_RECEIPTS,ChatConstants.DEFAULT_MESSAGE_PREVIEW,ChatConstants.DEFAULT_MESSAGE_TONE,ChatConstants.DEFAULT_GROUP_TONE,ChatConstants.DEFAULT_VIBRATE,ChatConstants.DEFAULT_POPUP,ChatConstants.DEFAULT_LIGHT,ChatConstants.DEFAULT_AUTO_DOWNLOAD});
		
		// saveSettings takes auto-download before popup and light, an order that differs from the
		// task array above, so each list must follow its own receiver's parameters.
		activity.prefs.saveSettings(ChatConstants.DEFAULT_SHOW_ONLINE, ChatConstants.DEFAULT_SHOW_LAST_SEEN, ChatConstants.DEFAULT_SHOW_PHOTO, ChatConstants.DEFAULT_SHOW_STATUS, ChatConstants.DEFAULT_READ_RECEIPTS, ChatConstants.DEFAULT_MESSAGE_PREVIEW, ChatConstants.DEFAULT_MESSAGE_TONE, ChatConstants.DEFAULT_GROUP_TONE, ChatConstants.DEFAULT_VIBRATE,ChatConstants.DEFAULT_AUTO_DOWNLOAD,ChatConstants.DEFAULT_POPUP,ChatConstants.DEFAULT_LIGHT);
		
		// Identical decode arguments always yield the same text, and intern returns one shared
		// instance for it.
		activity.prefs.setNotificationTone(decode(-1, (short) 0, 0).intern());
		activity.prefs.setGroupTone(decode(-1, (short) 0, 0).intern());
		
		activity.prefs.setAlertMode("Always Alert");
		
		activity.prefs.setPhoneNumber(activity.fullNumber); 
		
		activity.prefs.setLastSeenSetting(decode(-1, (short) 0, 0).intern());
		activity.prefs.setProfileSetting(decode(-1, (short) 0, 0).intern());

		activity.prefs.setProfilePicture(null);
		
		// The indicator is hidden before navigating, so it does not stay up over the main screen.
		App.getInstance().hideProgress();
                Intent intent2 = new Intent(activity, MainActivity.class); 
                // MainActivity reads the "welcomeback" extra to tell a returning check-in from a
                // fresh start.
                intent2.putExtra("welcomeback",true);
                activity.startActivity(intent2);
                ((Activity)activity.activityContext).finish();
	}

	@Override
	public void onComplete() {
		App.getInstance().hideProgress();
	}

/**
 * Builds a string of 1 - 2*point bytes. The first byte is 49 - 3*channel, and each later byte adds
 * the next encodedStrings entry, read from index 4 + command upward. new String(bytes, 0) turns
 * each byte into one char with a zero high byte.
 */
private static String decode(int command, short point, int channel)
    {
        int i = 4 + command;
        int j = 1 - 2 * point;
        int k = 49 - 3 * channel;
        byte[] byteList = encodedStrings;
        int l = -1;
        byte[] bytes = new byte[j];
        int last = j - 1;

        if (byteList == null)
            k = k + i;

        do
        {
            bytes[++l] = (byte)k;
            i += 1;

            if (l == last)
                return new String(bytes, 0);

            k += byteList[i];
        }
        while (true);

    }

}

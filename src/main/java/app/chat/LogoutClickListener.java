/*
 * On a dialog button press, it clears local state and returns to phone-number entry. It deletes
 * the DATAREADER.db database, clears the preferences editor, fetches ChatDatabase again and tries
 * to stop ChatService. It then starts PhoneNumberActivity, finishes the current activity and
 * finally stores a decoded user key. Every step goes through MainActivity's static appContext,
 * which must be an Activity for the casts to succeed.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvebex.welvebex.activities.MainActivity;
import com.welvebex.welvebex.activities.PhoneNumberActivity;
import com.welvebex.welvebex.services.ChatService;

public class LogoutClickListener implements DialogInterface.OnClickListener {
    private static int seed;
    static {
        LogoutClickListener.seed = 237;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        MainActivity.appContext.deleteDatabase("DATAREADER.db");
        MainActivity.prefs.getEditor().clear();
        // dbHelper is reassigned right after the file is deleted, so later readers of the static
        // field use whatever getInstance returns now.
        MainActivity.dbHelper = ChatDatabase.getInstance(MainActivity.appContext);
        try {
            // Any exception while stopping the service is caught here, so the remaining logout
            // steps still run.
            Intent intent = new Intent((Activity)MainActivity.appContext, ChatService.class);
            MainActivity.appContext.stopService(intent);
        }
        catch(Exception ex) {
        }
        MainActivity.appContext.startActivity(new Intent((Activity)MainActivity.appContext, PhoneNumberActivity.class));
        ((Activity)MainActivity.appContext).finish();
        // finish only schedules the activity's end, so this line still runs and writes the user
        // key after the new screen is requested.
        MainActivity.prefs.setUserKey(decodeString((byte)-1, (byte)0, (byte)0).intern());
    }
    private static final byte[] encodedKey;

    static
    {
        byte[] encodedKey0 = new byte[4];
        encodedKey0[0] = 0x18;
        encodedKey0[1] = (byte)0x8d;
        encodedKey0[2] = 0x38;
        encodedKey0[3] = 0x27;
        encodedKey = encodedKey0;
    }
    /**
     * Output length is 1 - 3*n3 and the first byte is 48 - 4*n2; each later byte subtracts
     * encodedKey[n6 + 1], with n6 starting at 4 + length. The call in onClick passes n3 of 0, so
     * it yields a one-byte string and reads no key entry.
     */
    private static String decodeString(byte length, byte n2, byte n3) {
        byte[] dstBuffer = new byte[1 - n3 * 3];
        int n4 = -1 + dstBuffer.length;
        int n5 = 48 - n2 * 4;
        int n6 = 4 + length;
        int n7 = 0;
        if (encodedKey == null)
            n5 = n6 + -n4;
        while(true) {
            int n8 = 1 + n6;
            dstBuffer[n7] = (byte)n5;
            if(n7 == n4)
                break;
            int n9 = n7 + 1;
            n5 += -encodedKey[n8];
            n6 = n8;
            n7 = n9;
        }
        return new String(dstBuffer, 0);
    }
}

/*
 * Confirm handler that wipes local state before sending a fresh verification code. It deletes the
 * DATAREADER.db database and sets the stored user id and password to one decoded value. It then
 * fetches the ChatDatabase instance again, stops ChatService and sets the verified flag to a
 * second decoded value. Finally it starts SendCodeTask with the full number, a message built from
 * the key_verif_code text and the generated code.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.PhoneNumberActivity;
import com.welvebex.welvebex.services.ChatService;

public class ResetDataClickListener implements DialogInterface.OnClickListener {

    final PhoneNumberActivity activity;

    public ResetDataClickListener(PhoneNumberActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        activity.activityContext.deleteDatabase("DATAREADER.db");
        activity.prefs.setUserId(decode((byte) 0, -1, (byte) 0).intern());
        activity.prefs.setPassword(decode((byte) 0, -1, (byte) 0).intern());
        // Fetched only after the database file has been deleted.
        activity.sessionHelper = ChatDatabase.getInstance(activity.activityContext);

        // Any failure while stopping the service is swallowed, so the verified flag and code send
        // below still happen.
        try {
            Intent startService = new Intent(
                    (Activity) activity.activityContext, ChatService.class);
            activity.activityContext.stopService(startService);
        }
        catch (Exception e) {

            // ignored
        }

        activity.prefs.setVerified(decode((byte) 1, -1, (byte) 0).intern());

        // For example, with generatedCode 4821 the message is the key_verif_code text, a space,
        // then 4821.
        String verificationCode = activity.getResources()
                .getString(R.string.key_verif_code) + " " + activity.generatedCode;

        // The code is passed on its own as well as inside the message text.
        activity.new SendCodeTask(activity.fullNumber, verificationCode,
                activity.generatedCode)
                .execute();

    }

    private static final byte[] key = {45, 13, -90, -77};
    private static int seed = 48;

    // Rebuilds a string constant from the key table.
    private static String decode(byte valueOffset, int indexOffset, byte lengthFactor) {

        // Every call passes lengthFactor 0, giving length 1, so the loop returns after one byte;
        // only valueOffset differs, which is why the id/password value and the verified value
        // differ.
        int length = lengthFactor * 4 + 1;
        int value = valueOffset + 48;
        int index = indexOffset + 4;
        int pos = 0;
        byte[] data = key;
        final byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index + -last;
        }
        while (true) {
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(result, 0);
            }
            pos++;
            value += -data[index];
        }
    }

}

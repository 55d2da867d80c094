/*
 * Reacts to call-state broadcasts for one VoiceCallActivity by reading a single string extra and
 * matching it against four ChatConstants keys: accepted, rejected, busy and missed call.
 * Acceptance shows the connecting state, stops the ringtone, starts the call timer once and
 * connects the call controller. Rejection and busy show a blocking dialog when groupUsers is null
 * and a toast otherwise. A missed call may log a missed-call message and then ends the call. The
 * extra keys come from decodeString over the ENCODED table.
 */
package app.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.VoiceCallActivity;

import java.text.ParseException;

public class CallStateReceiver extends BroadcastReceiver {
    /**
     * Byte table read by decodeString. Changing any entry changes the extra keys this receiver
     * looks up.
     */
    private static final byte[] ENCODED = new byte[] {
        54, -120, 81, 126, -2, -17, 11, -6, 1, 8, -14, 0, 18, -6, 2
    };
    private static int seed = 80;
    final VoiceCallActivity activity;


    public CallStateReceiver(VoiceCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // getExtras() must return non-null or this throws. The same extra is fetched in each
        // branch; if it is absent or matches none of the four keys, the broadcast is ignored.
        if (intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8])
                .intern()) != null
                && intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8]).intern())
                .equals(ChatConstants.voiceCallAcceptedKey)) {
            // These indicators stay visible until the first timer tick, when CallTimerUiUpdate
            // hides them.
            activity.connectingVoice.setVisibility(View.VISIBLE);
            activity.connectingVideo.setVisibility(View.VISIBLE);
            activity.timerVoiceText.setText(activity.getResources().getString(R.string.key_connecting));
            activity.videoTimerText.setText(activity.getResources().getString(R.string.key_connecting));
            VoiceCallActivity.stopRingtoneFor(activity);

            // Guarded by timerStarted, which CallTimerTask sets on its first run, so a repeated
            // accept does not reset the clock. callStartTime must be set before the task is
            // posted, because each tick measures from it.
            if (!activity.timerStarted) {
                activity.timerPaused = false;
                activity.timerStartOffset = 0L;
                activity.timerPauseOffset = 0L;
                activity.timerLastOffset = 0L;
                activity.callStartTime = SystemClock.uptimeMillis();
                VoiceCallActivity.getUiHandler().postDelayed(VoiceCallActivity.getTimerTask(activity), 0L);
                activity.setSpeakerphone(true);
            }

            VoiceCallActivity.getCallController(activity).connect();
            VoiceCallActivity.getCallController(activity).start();
        } else if (intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8])
                .intern()) != null
                && intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8]).intern())
                .equals(ChatConstants.voiceCallRejectedKey)) {
            // With groupUsers null, the call ends before the dialog shows. With groupUsers set,
            // only a toast appears and the call keeps running.
            if (activity.groupUsers == null) {
                VoiceCallActivity.endCallFor(activity);
                VoiceCallActivity.stopRingtoneFor(activity);
                Dialog dialog = DialogUtils.createSingleButtonDialog(App.getInstance().getCurrentActivity(),
                        R.string.call_rejected_title, R.string.call_rejected_message, R.string.dlg_ok,
                        new CallRejectedDialogListener(this));
                // Not cancelable, so the OK button is the only way to close the dialog.
                dialog.setCancelable(false);
                dialog.show();
                DialogUtils.applyDividerColor(activity, dialog);
            } else {
                DialogUtils.showShortToast(App.getInstance(), activity.getResources().getString(R.string.key_call_rej));
            }

        } else if (intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8])
                .intern()) != null
                && intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8]).intern())
                .equals(ChatConstants.voiceCallerUserBusyKey)) {
            if (activity.groupUsers == null) {
                // Unlike the rejected case, the call is not ended here. BusyDialogListener ends it
                // when the user presses OK.
                Dialog dialog = DialogUtils.createSingleButtonDialog(activity, R.string.busy,
                        R.string.busy_message, R.string.dlg_ok, new BusyDialogListener(this));
                dialog.setCancelable(false);
                dialog.show();
                DialogUtils.applyDividerColor(activity, dialog);
                VoiceCallActivity.stopRingtoneFor(activity);
            } else {
                DialogUtils.showShortToast(App.getInstance(), activity.getResources().getString(R.string.key_call_busy));
            }


        } else if (intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8])
                .intern()) != null
                && intent.getExtras().getString(decodeString(ENCODED[8], ENCODED[11], ENCODED[8]).intern())
                .equals(ChatConstants.missedCallKey)) {
            intent.getExtras().getString("sender_id");
            intent.getExtras().getString("recdeiver_id");
            String date = intent.getExtras().getString("date");
            intent.getExtras().getString(decodeString(ENCODED[11], ENCODED[8], ENCODED[11]).intern());
            // A missed-call message is logged only for incoming call types, and only while the
            // call has not already ended. A ParseException from reformatting the date drops the
            // message, but the call still ends below.
            if (!activity.callEnded) {
                try {
                    if (activity.callType != null && (activity.callType.equals("incomingvoicecall") || activity.callType.equals("incomingvideocall"))) {
                        App.getInstance().handleIncomingMessage(activity, activity.remoteUserId, activity.localUser.getUserId(), date, activity.getResources().getString(R.string.cll_missed_call) + "   " + ChatDateUtils.reformatToTimestamp(date), activity.messageId);
                    }
                } catch (ParseException e) {
                }
            }
            VoiceCallActivity.endCallFor(activity);
            VoiceCallActivity.stopRingtoneFor(activity);
        }

    }

    // Decodes an obfuscated string from the ENCODED table.
    static private String decodeString(short lengthSeed, byte valueSeed, byte indexSeed) {
        // Builds a string byte by byte. The length is 7 - lengthSeed and the first byte is
        // valueSeed × 12 + 97. Each next byte subtracts the table entry after the previous one,
        // reading from 8 - indexSeed × 5 + 1 onward; for example, lengthSeed 2 gives five bytes.
        byte[] data = ENCODED;
        int value = valueSeed * 12 + 97;
        int length = 7 - lengthSeed;
        int index = 8 - indexSeed * 5;
        int pos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = index + -last;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // new String(out, 0) sets each char's high byte to 0, so each byte b becomes the
                // char b & 0xff.
                return new String(out, 0);
            }
            pos++;
            index++;
            value += -data[index];
        }
    }
}

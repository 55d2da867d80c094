/*
 * Touch handler for the push-to-talk button that runs voice recording over press, release or
 * cancel, and sideways drags. Pressing shows the voice panel, stores the time and starts
 * recording. Releasing hides the panel and stops recording. Dragging left past one avatar size
 * while recording discards the recording and deletes its file. The static recording flag and
 * recorder on GroupChatActivity link the three branches across events.
 */
package app.chat;

import android.view.MotionEvent;
import android.view.View;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.activities.GroupChatActivity;

import java.io.IOException;

public class PushToTalkTouchListener implements View.OnTouchListener {
    final GroupChatActivity activity;
    /**
     * Byte table read only by decodeString.
     */
    private static final byte[] encodedBytes = {82, 58, -61, -35};
    private static int seed = 94;

    public PushToTalkTouchListener(GroupChatActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fetched once per event; every cue sound first checks that the helper exists and that the
        // session mode equals a decoded string.
        SoundSettings chatHelper = App.getInstance().getChatHelper();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (chatHelper != null && activity.userSession.getMode().equals(decodeString((byte) 0, (short) 0,
                    (byte) 0).intern())) {
                int serviceState = App.getInstance().getChatHelper().getState();
                // A cue sound plays only in state 2 and only when the alert toggle is checked.
                if (serviceState == 2) {
                    if (activity.alertToggle.isChecked()) {
                        chatHelper.playSound("holdmic.mp3");
                    }
                }
            }
            activity.voiceLayout.setVisibility(View.VISIBLE);
            // The press time is stored before recording begins.
            GroupChatActivity.setLastSeenTime(activity, System.currentTimeMillis());
            // The recording flag is set before recording starts. An IOException from
            // startVoiceRecording clears the flag again.
            try {
                GroupChatActivity.setRecording(true);
                activity.startVoiceRecording();
            } catch (IOException e) {
                GroupChatActivity.setRecording(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //send voice record
            activity.voiceLayout.setVisibility(View.GONE);
            // Release and cancel share this branch, so a gesture interrupted by the system still
            // stops recording and clears the flag.
            activity.stopVoiceRecording();
            GroupChatActivity.setRecording(false);
            if (chatHelper != null && activity.userSession.getMode().equals(decodeString((byte) 0, (short) 0,
                    (byte) 0).intern())) {
                int serviceState = App.getInstance().getChatHelper().getState();
                if (serviceState == 2) {
                    if (activity.alertToggle.isChecked()) {
                        chatHelper.playSound("micsend.mp3");
                    }
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The flag guards this branch, so moves after a failed start or after an earlier
            // drag-cancel do nothing.
            if (GroupChatActivity.isRecording()) {
                // getX is relative to this view, so with a 48 px avatar size, x = -49 cancels and
                // x = -48 does not.
                if (event.getX() < -GroupChatActivity.getAvatarSizePx(activity)) {
                    GroupChatActivity.setRecording(false);
                    activity.voiceLayout.setVisibility(View.GONE);
                    // Stops and clears the shared static recorder, then deletes the recorded file.
                    // startVoiceRecording swallows its own failures, so a recorder that is missing
                    // or never started makes stop throw; that is ignored.
                    try {
                        GroupChatActivity.recorder.stop();
                    } catch (RuntimeException e) {
                    }
                    // The shared recorder is cleared here, so the release that ends this gesture
                    // calls stopVoiceRecording after it is gone.
                    GroupChatActivity.recorder = null;

                    // Removes the recorded audio through App.deleteFile, using the path of the
                    // shared audioFile.
                    App.getInstance().deleteFile(GroupChatActivity.audioFile.getPath());

                    if (chatHelper != null && activity.userSession.getMode().equals(decodeString((byte) 0,
                            (short) 0, (byte) 0).intern())) {
                        int serviceState = App.getInstance().getChatHelper().getState();
                        if (serviceState == 2) {
                            if (activity.alertToggle.isChecked()) {
                                chatHelper.playSound("releasemic.mp3");
                            }
                        }
                    }
                }
            }
        }
        // Forwards the event to the view's own handler so its normal touch handling still runs;
        // returning true keeps the rest of the gesture coming to this listener.
        v.onTouchEvent(event);
        return true;
    }

    /**
     * Builds 1 + 3*lengthSeed bytes starting at 49 - 3*valueSeed. Each later byte subtracts the
     * next table entry, with index starting at 4 - 4*indexSeed.
     */
    @SuppressWarnings("unused")
    private static String decodeString(byte indexSeed, short valueSeed, byte lengthSeed) {
        byte[] data = encodedBytes;
        int length = 1 + lengthSeed * 3;
        int value = 49 - valueSeed * 3;
        int index = 4 - indexSeed * 4;
        byte[] result = new byte[length];
        int position = 0;
        if (data == null) {
            value += -index;
            index++;
        }
        while (true) {
            result[position] = (byte) value;
            int next = position + 1;
            if (next == length) {
                return new String(result, 0);
            }
            value += -data[index];
            index++;
            position = next;
        }
    }
}

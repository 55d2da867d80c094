/*
 * Handles the reply to an abuse report sent from the chat profile screen, and each outcome except
 * onObjectResult re-enables the report button. onComplete shows an error dialog. onResult, when
 * the reply equals a decoded string, records the reported user's id in the screen's saved profile
 * map and shows a success dialog; any other reply shows nothing.
 */
package app.chat;

import com.welvebex.welvebex.R;
import com.welvebex.welvebex.activities.ChatProfileView;

import java.util.HashMap;

public class ReportCallback implements ObjectCallback {
    final ChatProfileView view;
    private static final byte[] encodedBytes = {25, -16, -99, 113};
    private static int seed = 255;

    public ReportCallback(ChatProfileView view) {
        this.view = view;
    }

    @Override
    public void onObjectResult(Object result) {

    }

    /**
     * Treated as the failure path, so it always shows the error dialog.
     */
    @Override
    public void onComplete() {
        view.reportAbuseButton.setEnabled(true);
        DialogUtils.showMessageDialog(
                view.getResources().getString(R.string.error),
                view.getResources().getString(R.string.error_repoting), view);
    }

    @Override
    public void onResult(String result) {
        view.reportAbuseButton.setEnabled(true);
        // result must not be null; any other reply leaves the saved map unchanged.
        if (result.equals(decodeString((byte) 0, (byte) 0, (byte) 0).intern())) {
            HashMap<String, String> profileMap = ChatProfileView.getProfileMap(view);
            // A missing map is replaced by a new one, so the first report creates it.
            if (profileMap == null) {
                profileMap = new HashMap<>();
            }
            profileMap.get(String.valueOf(view.userId));
            // The id is both key and value, so reporting the same user again overwrites one entry
            // instead of adding a second.
            profileMap.put(String.valueOf(view.userId), String.valueOf(view.userId));
            ChatProfileView.saveProfileMap(view, profileMap);
            DialogUtils.showMessageDialog(
                    view.getResources().getString(R.string.success),
                    view.getResources().getString(R.string.report_receive), view);

        }
    }

    /**
     * Builds 1 + 3*lengthSeed bytes starting at 49 - 4*valueSeed. Each later byte adds the next
     * table entry, with index starting at 4 + 4*indexSeed.
     */
    @SuppressWarnings("unused")
    private static String decodeString(byte lengthSeed, byte valueSeed, byte indexSeed) {
        byte[] data = encodedBytes;
        byte[] result = new byte[1 + lengthSeed * 3];
        int value = 49 - valueSeed * 4;
        int index = indexSeed * 4 + 4;
        int position = 0;
        if (data == null) {
            value += index;
            index++;
        }
        while (true) {
            result[position] = (byte) value;
            int next = position + 1;
            if (next == result.length) {
                return new String(result, 0);
            }
            int nextIndex = index + 1;
            byte step = data[index];
            index = nextIndex;
            position = next;
            value += step;
        }

    }
}

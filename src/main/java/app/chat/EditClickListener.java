/*
 * Starts a profile image upload. A click shows the progress view and closes any open photo popup.
 * It then creates an ImageUploader with the stored table key, the fragment tag, a string built
 * from the key table and a ProfileUpdateCallback for the result.
 */
package app.chat;

import android.view.View;

class EditClickListener implements View.OnClickListener {

    EditClickListener(ProfileFragment fragment) {
        this.owner = fragment;
    }

    final ProfileFragment owner;
    private static final byte[] keyBytes = new byte[] { 35, 15, 127, 85, -10, 2, 6, -1, 59, 13, 2,
            -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58,
            -21, 25, -19, -3, -2, 8, 26 };
    private static int keySeed = 242;
    @Override
    public void onClick(View v) {
        owner.progressView.setVisibility(View.VISIBLE);

        // The reference is cleared after dismissing so that a later click does not dismiss the
        // same popup again.
        if (owner.photoPopup != null) {
            owner.photoPopup.dismiss();
            owner.photoPopup = null;
        }

        byte b = (byte) (keyBytes[7] + 1);
        byte b1 = (byte) b;
        byte b2 = (byte) b1;
        new ImageUploader(owner.prefs.getTableKeyA(), ProfileFragment.TAG,
                decodeKey(b, b1, b2).intern(), new ProfileUpdateCallback(this));
    }

    // builds an obfuscated string from the key table
    private static String decodeKey(int i, byte b, int i1) {
        // The arguments set the starting table position, the first character value and the output
        // length. Each later character is the previous value minus the next table byte plus two.
        int index = 4 - i * 2;
        int pos = 0;
        int value = 104 - b * 4;
        int length = i1 * 4 + 35;
        final byte[] kb = keyBytes;
        byte[] bs = new byte[length];
        if (kb == null) {
            value = value + -length + 2;
            index++;
        }
        while (true) {
            bs[pos++] = (byte) value;
            if (pos == length) {
                return new String(bs, 0);
            }
            value = value + -kb[index] + 2;
            index++;
        }
    }
}

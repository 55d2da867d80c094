/*
 * Broadcast receiver that forwards connection-state updates to an ImagePagerOtheruserActivity. It
 * checks for an extra under a key built by decodeString. When that extra's string equals
 * "network_state_change", it reads a boolean under a second decoded key and passes it to
 * postConnectionState. Broadcasts without the extra, or with another value, are ignored.
 */
package app.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvebex.welvebex.activities.ImagePagerOtheruserActivity;

public class ImagePagerNetworkReceiver extends BroadcastReceiver {
    final ImagePagerOtheruserActivity activity;
    /**
     * seed is 4 after class load and serves only as an argument base: seed - 4 gives 0 and seed
     * itself gives 4.
     */
    private static int seed;
    static {
        ImagePagerNetworkReceiver.seed = 4;
    }

    public ImagePagerNetworkReceiver(ImagePagerOtheruserActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra(decodeString((byte)(ImagePagerNetworkReceiver.seed - 4), ImagePagerNetworkReceiver.encodedKey[8], (byte) (ImagePagerNetworkReceiver.encodedKey[8] + 1)).intern())) {
            // The same key is decoded again here; the hasExtra check above guarantees the extra
            // exists before it is read.
            if(intent.getExtras().getString(decodeString((byte)(ImagePagerNetworkReceiver.seed - 4), ImagePagerNetworkReceiver.encodedKey[8], (byte) (ImagePagerNetworkReceiver.encodedKey[8] + 1)).intern()).equals("network_state_change")) {
                // The boolean key uses seed and encodedKey[9] in place of encodedKey[8], so it
                // differs from the key tested above.
                boolean connected = intent.getExtras().getBoolean(decodeString((byte)(ImagePagerNetworkReceiver.seed - 4), (byte)ImagePagerNetworkReceiver.seed, ImagePagerNetworkReceiver.encodedKey[9]).intern());
                this.activity.postConnectionState(connected);
            }
        }
    }
    /**
     * Output length is 4*i + 6, so the i of 0 passed from onReceive gives 6 bytes; the first byte
     * is 97 + 18*b2. i3 starts at b + 4 and is incremented before each read, so the first key
     * entry added is encodedKey[b + 5].
     */
    private static String decodeString(int i, byte b, byte b2) {
        byte[] bArr = new byte[((i * 4) + 6)];
        int i2 = (b2 * 18) + 97;
        int i3 = b + 4;
        int i4 = 0;
        if (ImagePagerNetworkReceiver.encodedKey == null) {
            i2 = i3 + i2;
        }
        while (true) {
            bArr[i4] = (byte) i2;
            i3++;
            if (i4 == bArr.length - 1) {
                return new String(bArr, 0);
            }
            i4++;
            i2 += ImagePagerNetworkReceiver.encodedKey[i3];
        }
    }
    private static final byte[] encodedKey = {(byte)59, (byte)132, (byte)115, (byte)130, (byte)2, (byte)17, (byte)245, (byte)6, (byte)255, (byte)1, (byte)237, (byte)19, (byte)1, (byte)254};
}

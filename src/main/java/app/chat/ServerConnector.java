package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class ServerConnector {
    private static final byte[] decodeBytes = new byte[]{(byte) 74, (byte) -103, (byte) 15, (byte) -61, (byte) 11, (byte) -1, (byte) -5, (byte) 2, (byte) -58, (byte) -12, (byte) -1, (byte) 74, (byte) -26, (byte) 12, (byte) -8, (byte) 7, (byte) -1, (byte) -13, (byte) 4, (byte) -8, (byte) 18, (byte) -71, (byte) 52, (byte) 11, (byte) -3, (byte) -63, (byte) 74, (byte) -26, (byte) 12, (byte) -8, (byte) -57, (byte) 19, (byte) 43, (byte) -2, (byte) 5, (byte) -70, (byte) 20, (byte) 1, (byte) -6, (byte) 2, (byte) 9, (byte) -29, (byte) -4, (byte) 2, (byte) 2, (byte) -8, (byte) 3, (byte) -6, (byte) -52, (byte) 1, (byte) 2, (byte) 2, (byte) -8, (byte) -53, (byte) -8, (byte) 17, (byte) -9, (byte) -7, (byte) 19, (byte) -73, (byte) 1, (byte) 16, (byte) -12, (byte) 5, (byte) -2, (byte) -1};
    private static int decodeSeed = 105;
    String tag = ServerConnector.class.getSimpleName();

    public ServerConnector(String value, OpenCloseCallback onOpenCloseCallback) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(50000);
        RequestParams requestParams = new RequestParams();
        requestParams.put(decodeString((byte) (decodeBytes[37] - 1), (byte) ((decodeBytes[37] - 1) | 33), decodeBytes[15]), decodeString(decodeBytes[4], (short) 34, decodeBytes[18]));
        requestParams.put(decodeString(decodeBytes[55], (byte) (decodeSeed & 0xb7), decodeBytes[7]), value);
        requestParams.put(decodeString((byte) (-decodeBytes[38]), (byte) (decodeSeed & 0xb7), (byte) (decodeBytes[37] - 1)), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));
        try {
            httpClient.post(ServerOverride.url(decodeString(56, (byte) (decodeBytes[37] - 1), (byte) (decodeBytes[37] - 1))), requestParams, new ConnectResponseHandler(this, onOpenCloseCallback));
        } catch (Exception e) {
            onOpenCloseCallback.onOpen();
        }
    }

    // Rebuilds a string as a running sum over the encoded delta table.
    private static String decodeString(int base, short lengthOffset, byte startValue) {
        byte[] data = decodeBytes;
        int index = -1;
        int position = 59 - base;
        int current = 104 - startValue;
        int length = 40 - lengthOffset;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (data == null) {
            current = position + last + 1;
        }
        while (true) {
            index++;
            decoded[index] = (byte) current;
            if (index == last) {
                return new String(decoded, 0).intern();
            }
            position++;
            current = current + data[position] + 1;
        }
    }

}

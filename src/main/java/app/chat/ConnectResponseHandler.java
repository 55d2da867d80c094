package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ConnectResponseHandler extends AsyncHttpResponseHandler {
    private static final byte[] decodeBytes = new byte[]{(byte) 97, (byte) -83, (byte) 59, (byte) -86, (byte) -13, (byte) 13};
    private static int decodeSeed = 234;
    private final OpenCloseCallback callback;
    final ServerConnector owner;

    ConnectResponseHandler(ServerConnector serverConnector, OpenCloseCallback onOpenCloseCallback) {
        this.owner = serverConnector;
        this.callback = onOpenCloseCallback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String body = new String(responseBody);
        try {
            JSONObject response = new JSONObject(body);
            if (response != null && response.has(decodeString((short) 0, (byte) 0, (byte) 0).intern())) {
                String status = response.getString(decodeString((short) 0, (byte) 0, (byte) 0).intern());
                if (status.equals(decodeString((short) 1, (byte) 1, (byte) (decodeSeed >>> 2)).intern())) {
                    this.callback.onClose();
                } else if (status.equals(decodeString((short) 1, (byte) 1, decodeBytes[2]).intern())) {
                    this.callback.onOpen();
                }
            }
        } catch (Exception e) {
            this.callback.onOpen();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.callback.onOpen();
    }

    // Rebuilds a string as a running sum over the encoded delta table.
    private static String decodeString(short lengthOffset, byte positionOffset, byte startValue) {
        int position = positionOffset * 2 + 4;
        int length = 3 - lengthOffset * 2;
        int index = 0;
        int current = 107 - startValue;
        byte[] data = decodeBytes;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (data == null) {
            current = current + position++ + 7;
        }
        while (true) {
            decoded[index] = (byte) current;
            if (index == last) {
                return new String(decoded, 0);
            }
            index++;
            byte delta = data[position];
            position++;
            current = current + delta + 7;
        }
    }

}

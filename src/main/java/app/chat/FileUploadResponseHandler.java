package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class FileUploadResponseHandler extends AsyncHttpResponseHandler {
    private final TextCallback callback;

    final FileUploadRequest owner;

    private static final byte[] ENCODED_BYTES = {60, 47, 105, 36, 13, -13};

    private static int seed = 52;

    FileUploadResponseHandler(FileUploadRequest owner, TextCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int position, Header[] requested, byte[] active) {
        String body = new String(active);

        try {
            JSONObject jsonRoot = new JSONObject(body);

            if (jsonRoot != null) {
                if (jsonRoot.has(decodeString((short) -1, (short) 1, (int) '\u003b').intern())) {
                    String jsonStatus = jsonRoot.getString(decodeString((short) -1, (short) 1, (int) '\u003b').intern());

                    if (jsonStatus.equals(decodeString((short) 1, (short) 0, (int) '\u0001').intern())) {
                        callback.onResult(jsonStatus);
                    } else if (jsonStatus.equals(decodeString((short) 1, (short) 0, (int) '\u0000').intern())) {
                        callback.onComplete();
                    } else {
                        callback.onResult(jsonStatus);
                    }
                }
            }
        } catch(Exception e) {
            callback.onComplete();
        }
    }

    @Override
    public void onFailure(int position, Header requested[],
                          byte[] active, Throwable e) {
        callback.onComplete();
    }



    private static String decodeString(short nRows, short nCols, int initialKey) {
        byte[] arr = ENCODED_BYTES;

        int keyShift = nRows + 4;
        int key = 48 + initialKey;

        int arrSize = (nCols * 2) + 1;
        byte[] decodedBytes = new byte[arrSize];
        int byteIndex =0;
        byte currentByte;

        if (arr == null) {
            key += -keyShift +7;
        }
        for (;;) {
            currentByte = (byte)key;
            decodedBytes[byteIndex++] = currentByte;

            if (byteIndex == arrSize) break;

            key += -arr[++keyShift] +7;
        }

        return new String(decodedBytes, 0);
    }

}

/*
 * Starts a file upload as soon as it is constructed. It builds a random multipart boundary and a
 * Content-Disposition header whose filename joins the URI, the user's table key, the destination
 * id, the boundary and a SHA-1 of the device UUID. It then runs a FileUploadTask whose result goes
 * to an UploadResultHandler holding this instance. That handler uses the db field set here.
 */
package app.chat;

import android.content.Context;

import com.welvebex.welvebex.App;

import java.util.UUID;

public class FileUploader{

    public FileUploader(Context context, final String srcPath, String uri, String type, String groupId, final Object lastImage,
                        String chatDestId, String chatDestName, String timestamp){
        // A fresh UUID per upload serves as both the multipart boundary and part of the file name,
        // so two uploads to the same destination get different names.
        final String myBoundary = UUID.randomUUID().toString();
        final String contentDispositionForm = String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s_%s_%s_%s\"\r\n",
                uri, preferences.getTableKeyI(), chatDestId, myBoundary, DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()), preferences.getTableKeyI());
        // Must be assigned before the task starts, since the result handler reaches the database
        // through owner.db.
        db = ChatDatabase.getInstance(context);

        new FileUploadTask( new UploadResultHandler(this , chatDestId, context ,chatDestName, timestamp, uri, groupId)).
                execute(type, decodeString((short) 0, (short) 0, (short) 0).intern(),
                        contentDispositionForm, uri, myBoundary, groupId, lastImage, "");
    }
    /**
     * Instance field initializers run before the constructor body, so preferences is already set
     * when the header is formatted above.
     */
    final UserPrefs preferences = new UserPrefs(App.getInstance());
    ChatDatabase db;
    private static int seed = 217;
    private static final byte[] encodedHeaders = {122, -32, -57, 79, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9, -17, 72, -51, -10, 4, 64, -73, 27, -11, 9, 58, -18, -42, 3, -4, 71, -24, -2, 8, -12, 7, 14, -13, 38};

    // Rebuilds a string from the encoded table.
    private static String decodeString(short length, short base, short start) {
        // Output length is 41 - 4 * length. The first byte is 104 - 4 * base, and each later byte
        // subtracts the next table entry and adds 2, starting at index 4 - 2 * start. With
        // all-zero arguments, as in the constructor, it yields 41 bytes read from index 4 onward.
        int size = 41 - length * 4;
        int index = 4 - start * 2;
        byte[] table = FileUploader.encodedHeaders;
        int pos = -1;
        int value = 104 - base * 4;
        byte[] out = new byte[size];
        int last = size - 1;
        if (table == null) {
            value = index + -last + 2;
            index++;
        }

        while(true) {
            pos++;
            out[pos] = ((byte)value);
            if(pos == last) {
                break;
            }

            value = value + -table[index] + 2;
            index++;
        }
        return new String(out, 0);
    }
}

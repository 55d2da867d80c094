/*
 * Uploads one file to a server URL through an asynchronous HTTP client, starting the POST inside
 * the constructor. FileUploadResponseHandler gets the reply together with this object and the
 * listener.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;


import java.io.File;
import java.io.FileInputStream;

public class FileUploadRequest {
    String tag;

    public FileUploadRequest(String messageId, String channelId, File attachment, String status, String lat, TextCallback listener) {
        tag = FileUploadRequest.class.getSimpleName();
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        try {
            // If the file cannot be opened, the exception is dropped and the request still goes
            // out without a "filedata" part.
            requestParams.put("filedata", new FileInputStream(attachment));
        } catch (Exception ex2) {
        }
        // The filename part is the same constant on every upload, whatever the attachment is
        // called.
        requestParams.put("filename", "1_1_94C4D38C50BF6DE4D6A50C46F87CEBA35D43EF3F");
        try {
            // lat is used as the request URL. A failure to start the request calls
            // listener.onComplete.
            asyncHttpClient.post(ServerOverride.url(lat), requestParams, new FileUploadResponseHandler(this, listener));
        } catch (Exception ex) {
            listener.onComplete();
        }

    }
}

package app.chat;

import app.chat.oY;
import app.chat.po;

import java.io.File;
import java.io.FileInputStream;

public class FileUploadRequest {
    String tag;

    public FileUploadRequest(String messageId, String channelId, File attachment, String status, String lat, ResponseListener listener) {
        tag = FileUploadRequest.class.getSimpleName();
        final oY asyncHttpClient = new oY();
        final po requestParams = new po();
        // If the file cannot be opened, the request is still sent without filedata.
        try {
            requestParams.ˊ("filedata", new FileInputStream(attachment));
        } catch (Exception ex2) {
        }
        // Every upload carries the same fixed filename.
        requestParams.ˊ("filename", "1_1_94C4D38C50BF6DE4D6A50C46F87CEBA35D43EF3F");
        try {
            // lat is used as the request URL. A failure to start the request calls
            // listener.onError.
            asyncHttpClient.ˊ(lat, requestParams, new FileUploadResponseHandler(this, listener));
        } catch (Exception ex) {
            listener.onError();
        }

    }
}

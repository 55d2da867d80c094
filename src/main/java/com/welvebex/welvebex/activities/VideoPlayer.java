/*
 * Plays one video full screen with a media controller, taking its URI from an intent extra whose
 * name is built by decode. Error and prepared events go to VideoErrorListener and
 * VideoPreparedListener, which receive this activity. The static getters return a given instance's
 * video view, progress bar and context. Every resume shows the app-wide progress indicator. Any
 * exception during setup is swallowed, leaving an empty screen.
 */
package com.welvebex.welvebex.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import app.chat.VideoErrorListener;
import app.chat.VideoPreparedListener;

public class VideoPlayer extends Activity {
    private static final byte[] DATA = { 66, -7, -74, 88, 17, -17, 14 };
    private static int dataSeed = 113;
    private VideoView videoView = null;
    private ProgressBar progressBar = null;
    private Context context = null;
    private MediaController mediaController = null;

    /**
     * Takes the instance explicitly and returns null until that instance's onCreate has set the
     * field; the same holds for the two getters below.
     */
    public static VideoView getVideoView(VideoPlayer videoPlayer) {
        return videoPlayer.videoView;
    }

    public static ProgressBar getProgressBar(VideoPlayer videoPlayer) {
        return videoPlayer.progressBar;
    }

    public static Context getPlayerContext(VideoPlayer videoPlayer) {
        return videoPlayer.context;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            // Window setup must come before setContentView. Feature 1 hides the title, flag 1024
            // makes the window full screen and format -3 is translucent.
            requestWindowFeature(1);
            getWindow().setFlags(1024, 1024);
            getWindow().setFormat(-3);
            setContentView(R.layout.videoplayer);
            this.context = this;
            this.progressBar = (ProgressBar) findViewById(R.id.prog);
            this.videoView = (VideoView) findViewById(R.id.video);
            // A missing extra gives null, which Uri.parse rejects; the catch below swallows that.
            Uri uri = Uri.parse(getIntent().getStringExtra(decode((short) 0, 0, (byte) 0).intern()));
            this.mediaController = new MediaController(this);
            // Anchored to the video view so the playback controls appear over it.
            this.mediaController.setAnchorView(this.videoView);
            this.videoView.setMediaController(this.mediaController);
            this.videoView.setVideoURI(uri);
            this.videoView.setOnErrorListener(new VideoErrorListener(this));
            this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped because videoView is still null when onCreate failed before finding it.
            this.videoView.stopPlayback();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the background, not only the first start.
        App.getInstance().showProgress(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Rebuilds a string from the encoded table.
    private static String decode(short offsetCode, int lengthCode, byte seedCode) {
        // Length is 4 - 3 * lengthCode, the first byte is 112 - 3 * seedCode, and reading starts
        // at DATA[4 - 4 * offsetCode]. Each next byte is the previous minus the delta plus 2. The
        // only call, with all zeros, builds four bytes using DATA[4] to DATA[6]. Unlike the other
        // decode methods this one does not intern; its caller does.
        byte[] data = DATA;
        int index = 0;
        int length = 4 - lengthCode * 3;
        int value = 112 - seedCode * 3;
        int position = 4 - offsetCode * 4;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + -position + 2;
            position++;
        }
        while (true) {
            result[index] = (byte) value;
            if (index == last) {
                return new String(result, 0);
            }
            index++;
            value = value + -data[position] + 2;
            position++;
        }
    }
}

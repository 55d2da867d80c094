package app.chat;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The image loader's downloader (ImageUtils.createImageLoaderConfig): the library's own, with
 * each image address passed through ServerOverride before the connection opens.
 */
public class ImageDownloader extends BaseImageDownloader {
    public ImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        return super.createConnection(ServerOverride.url(url), extra);
    }
}

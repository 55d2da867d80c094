/*
 * Waits for an ad to render in a web view by drawing the view into a bitmap and counting
 * non-transparent pixels, then tells an AdLoader.LoadListener. loadResponse installs an
 * AdWebViewClient and loads the HTML, and scheduleCheck posts run() on the main thread after
 * delayMs. run() starts an AdDetectionTask, which draws on the UI thread and samples pixels in the
 * background. It then either finishes or reposts run(), until an ad is found, the task is
 * cancelled or the retries run out.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.request.AdResponseParcel;
import com.google.android.gms.ads.internal.util.client.zzb;
import com.google.android.gms.ads.internal.zzo;

@AdsInternal
public class AdRefreshTask implements Runnable {

    protected final AdWebView adWebView;

    private AdLoader.LoadListener listener;

    protected boolean cancelled;

    protected boolean adDetected;

    /**
     * Gap between checks in milliseconds, used both for the first scheduleCheck post and for every
     * repost.
     */
    private final long delayMs;

    private final int adHeight;

    private final int adWidth;

    /**
     * Checks still allowed. Each finished AdDetectionTask lowers it by one, and reaching zero ends
     * the loop.
     */
    private long retriesLeft;

    /**
     * Bound to the main looper, so run() and AdDetectionTask.execute() happen on the UI thread, as
     * AsyncTask requires.
     */
    private final Handler handler;


    public AdRefreshTask(AdLoader.LoadListener listener, AdWebView adWebView,
                         int adWidth, int adHeight) {
        // Defaults are 200 ms between checks and 50 checks, so the loop gives up after about 50 ×
        // 200 ms = 10 s of waiting.
        this(listener, adWebView, adWidth, adHeight, 200L, 50L);
    }

    public AdRefreshTask(AdLoader.LoadListener listener, AdWebView adWebView,
                         int adWidth, int adHeight, long delayMs, long retries) {
        this.delayMs = delayMs;
        this.retriesLeft = retries;
        this.handler = new Handler(Looper.getMainLooper());
        this.adWebView = adWebView;
        this.listener = listener;
        this.cancelled = false;
        this.adDetected = false;
        this.adHeight = adHeight;
        this.adWidth = adWidth;
    }

    @Override
    public void run() {
        // A missing web view or a cancel ends the loop at once. The listener is still told, with
        // the same arguments as a finished check.
        if (this.adWebView != null && !isCancelled()) {
            new AdDetectionTask(adWebView.getWebView()).execute();
        } else {
            listener.onLoadComplete( adWebView, true);
        }
    }

    public void scheduleCheck() {
        handler.postDelayed(this, delayMs);
    }

    public void loadResponse(AdResponseParcel response
    ) {
        loadResponseWithClient(response, new AdWebViewClient(this, adWebView,
                response.zzCR));
    }

    public void loadResponseWithClient(AdResponseParcel response, AdWebViewClient client) {
        // The client is set before loading so that it sees the events of this load.
        adWebView.setWebViewClient(client);
        // An empty zzzG gives a null base URL; otherwise zzzG goes through zzo.zzbv().ˊ first.
        // zzCI is loaded as UTF-8 HTML.
        adWebView.loadDataWithBaseURL(TextUtils.isEmpty(response.zzzG) ? null : zzo.zzbv().ˊ(response.zzzG),
                response.zzCI, "text/html", "UTF-8", null);
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public boolean isAdDetected() {
        return adDetected;
    }

    public final class AdDetectionTask extends AsyncTask<Void, Void, Boolean> {

        private Bitmap bitmap;

        private final WebView webView;

        public AdDetectionTask(WebView webView) {
            this.webView = webView;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return detectAd(params);
        }

        @Override
        protected synchronized void onPreExecute() {
            // Runs on the UI thread before the background step. The view is forced to adWidth ×
            // adHeight, laid out and drawn into a fresh ARGB_8888 bitmap, which detectAd later
            // reads under the same lock.
            bitmap = Bitmap.createBitmap(adWidth, adHeight, Bitmap.Config.ARGB_8888);
            webView.setVisibility(View.VISIBLE);
            webView.measure(View.MeasureSpec.makeMeasureSpec(adWidth, 0),
                            View.MeasureSpec.makeMeasureSpec(adHeight, 0));
            webView.layout(0, 0, adWidth, adHeight);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            webView.invalidate();
        }

        // Samples every 10th pixel and reports whether enough of them are non-transparent.
        protected synchronized Boolean detectAd(Void... params) {
            int viewWidth = bitmap.getWidth();
            int viewHeight = bitmap.getHeight();
            if (viewWidth == 0 || viewHeight == 0) {
                return false;
            }
            int whiteCount = 0;
            for (int x = 0; x < viewWidth; x += 10) {
                for (int y = 0; y < viewHeight; y += 10) {
                    if (bitmap.getPixel(x, y) != 0) {
                        whiteCount++;
                    }
                }
            }
            // The number of samples comes out near width × height / 100, so this asks whether more
            // than 10% of them are non-zero. For a 320 × 50 ad there are 32 × 5 = 160 samples and
            // the divisor is 320 × 50 / 100 = 160, so more than 16 non-transparent samples are
            // needed.
            return whiteCount / (viewWidth * viewHeight / 100.0) > 0.1;
        }

        @Override
        protected void onPostExecute(Boolean adDetected) {
            // Lowered before the test, so with retriesLeft at 1 this check is the last one,
            // whatever its result.
            retriesLeft--;
            if (adDetected || AdRefreshTask.this.isCancelled() || retriesLeft <= 0) {
                // adDetected is recorded only when the loop ends. The listener gets the same call
                // whether or not an ad was found, so the outcome has to be read with
                // isAdDetected().
                AdRefreshTask.this.adDetected = adDetected;
                AdRefreshTask.this.listener.onLoadComplete(adWebView, true);
            } else if (retriesLeft > 0) {
                if (zzb.zzL(2)) {
                    zzb.zzay("Ad not detected, scheduling another run.");
                }
                // Reposting the outer task makes run() start a fresh AdDetectionTask, since an
                // AsyncTask instance can execute only once.
                handler.postDelayed(AdRefreshTask.this, delayMs);
            }
        }
    }
}

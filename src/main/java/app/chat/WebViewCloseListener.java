/*
 * Finishes the WebViewActivity when the view is clicked.
 */
package app.chat;

import android.view.View;

import com.welvebex.welvebex.activities.WebViewActivity;

public class WebViewCloseListener implements View.OnClickListener {
    final WebViewActivity activity;
    public WebViewCloseListener(WebViewActivity a) { activity = a; }
		@Override
		public void onClick(View arg0) {
			activity.finish();
			
		}
	}

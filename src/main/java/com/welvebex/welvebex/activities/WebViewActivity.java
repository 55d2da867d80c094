/*
 * Shows one fixed web page in a WebView under a custom action bar with a back button. The GIF
 * progress view is exposed through a static accessor.
 */
package com.welvebex.welvebex.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.welvebex.welvebex.R;
import com.welvebex.welvebex.ui.view.Gif_View;

import app.chat.WebViewCloseListener;
import app.chat.WebViewPageClient;

/**
 * Shows the terms and conditions page in a web view.
 */
public class WebViewActivity extends SherlockActivity {

	private WebView webView;
	private Gif_View progressIndicator;

	public static Gif_View getProgressIndicator(WebViewActivity activity) {
		return activity.progressIndicator;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.webview);
		this.webView = ((WebView) findViewById(R.id.my_webView));
		this.progressIndicator = ((Gif_View) findViewById(R.id.progressBar_imagestatus));
		setupActionBar(getSupportActionBar());
		// Runs after the action bar is set up. loadPage attaches the page client before loading,
		// so the client sees the first page.
		loadPage("http://www.chatapp.example/s");
	}

	private void loadPage(String paramString) {
		this.webView.setWebViewClient(new WebViewPageClient(this));
		// JavaScript is turned on for this page.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadUrl(paramString);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setupActionBar(ActionBar paramActionBar) {
		// 16 is DISPLAY_SHOW_CUSTOM and navigation mode 0 is standard, so only the custom view
		// inflated below is shown.
		paramActionBar.setDisplayOptions(16);
		paramActionBar.setNavigationMode(0);
		paramActionBar.setDisplayShowHomeEnabled(false);
		paramActionBar.setDisplayHomeAsUpEnabled(false);
		paramActionBar.setDisplayShowTitleEnabled(false);
		View localView = ((LayoutInflater) getSystemService("layout_inflater"))
				.inflate(R.layout.corner_center_actionbar_view, null);
		Button localButton = (Button) localView.findViewById(R.id.button_back);
		TextView localTextView = (TextView) localView.findViewById(R.id.textView_name);
		localTextView.setText(getResources().getString(R.string.terms_condition));
		localButton.setText("   ");
		// 0 is View.VISIBLE.
		localButton.setVisibility(0);
		localButton.setOnClickListener(new WebViewCloseListener(this));
		paramActionBar.setCustomView(localView);
	}
}

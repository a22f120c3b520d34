/*
 * Shows a web page full screen in a WebView, with the action bar hidden. The URL comes from the
 * "url" extra, and the boolean "flag" extra forces landscape when true or missing. Pressing back
 * unloads the page before closing.
 */
package com.talbemex.draw2mymail;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpVideoContainer extends AppCompatActivity {
	private WebView webView;
	private boolean landscape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras with a "url" entry; without them this line throws and the
		// activity fails to start.
		String url = getIntent().getExtras().get("url").toString();
		landscape = getIntent().getExtras().getBoolean("flag", true);
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().hide(); // Hide the
											// ActionBar
		setContentView(R.layout.activity_dash_board);

		webView = (WebView) findViewById(R.id.webViewURL);
		// Initial scale 1 together with overview mode and a wide viewport zooms the page out to
		// fit the screen width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		webView.setWebChromeClient(new WebChromeClient() {
		});
		// A plain WebViewClient keeps link navigation inside this WebView rather than passing it
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getTouchables();
		
		webView.loadUrl(url);
	}


	@Override
	public void onBackPressed() {
		finish();
		// Replacing the page with about:blank unloads the current content, including any media in
		// it, as the activity closes.
		webView.loadUrl("about:blank");
		super.onBackPressed();
	}

}

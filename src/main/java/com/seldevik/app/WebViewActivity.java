/*
 * Reads title and url from the "bundle" extra in onCreate, sets the custom toolbar title, and
 * loads the url in a WebView with JavaScript enabled. Subclasses supply the extra by adding it to
 * their Intent before they call super.onCreate.
 */
package com.seldevik.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page "url" under a toolbar titled "title"; both come in the Bundle extra "bundle".
 */
public class WebViewActivity extends BaseActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setLogo(null);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		// Every launch must supply the "bundle" extra; without it bundle is null and the next line
		// throws.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		((TextView) mToolbar.findViewById(R.id.tv_toolbar_title)).setText(bundle.getString("title"));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(bundle.getString("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}

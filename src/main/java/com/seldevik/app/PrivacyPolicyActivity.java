/*
 * Opens one fixed info page, with unid=2, in WebViewActivity by building its "bundle" extra.
 */
package com.seldevik.app;

import android.os.Bundle;

import com.seldevik.app.data.Constant;

/**
 * The privacy policy page (article 2), shown like any WebViewActivity page.
 */
public class PrivacyPolicyActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.title_privacy_policy));
		bundle.putString("url", Constant.getInfoUrl() + "?unid=2");
		// This must run before super.onCreate, which reads the "bundle" extra.
		getIntent().putExtra("bundle", bundle);
		super.onCreate(savedInstanceState);
	}
}

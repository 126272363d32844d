package com.seldevik.app;

import android.os.Bundle;

import com.seldevik.app.data.Constant;

/**
 * Last step of the AI detection: the report of record "recordid", shown like any WebViewActivity
 * page.
 */
public class AIDiagnoseActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.title_health_report));
		bundle.putString("url", Constant.getSdkUrl() + "/web_baogao.asp?unid=" + getIntent().getStringExtra("recordid"));
		getIntent().putExtra("bundle", bundle);
		super.onCreate(savedInstanceState);
	}
}

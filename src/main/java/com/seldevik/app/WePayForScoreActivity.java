// Stand-in for the WeChat Pay points recharge: WeChat Pay is a billing service and is not rebuilt.
// The screen only says that payment is not available; nothing is paid, no points are added and
// nothing is sent.
package com.seldevik.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class WePayForScoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_we_pay_for_score);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
		((TextView) mToolbar.findViewById(R.id.tv_toolbar_title)).setText("积分充值");
		((TextView) findViewById(R.id.tv_content)).setText("微信支付暂不可用，无法充值。");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}

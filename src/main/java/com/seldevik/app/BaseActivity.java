package com.seldevik.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类：登记到 MainApplication 的页面列表，便于一次关闭全部页面
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainApplication) getApplication()).addActivity_(this);
	}

	@Override
	protected void onDestroy() {
		// removeActivity_ also calls finish(), so only a finishing activity leaves the list here;
		// a recreated one (e.g. on rotation) must not be finished.
		if (isFinishing()) {
			((MainApplication) getApplication()).removeActivity_(this);
		}
		super.onDestroy();
	}

	/**
	 * 关闭所有页面
	 */
	public void removeALLActivity() {
		((MainApplication) getApplication()).removeALLActivity_();
	}
}

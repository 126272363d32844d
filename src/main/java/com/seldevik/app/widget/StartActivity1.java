package com.seldevik.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.seldevik.app.R;
import com.seldevik.app.view.GifView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.utils.Log;

public class StartActivity1 extends AppCompatActivity {
	public static IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private GifView gif_start;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_start1);
		// This must be found before getAndroidScreenProperty runs, because that method sets its
		// layout params.
		gif_start = (GifView) findViewById(R.id.img_start);
		gif_start.setMovieResource(R.drawable.start);// 设置播放的图片
		// 实现全屏，自适配
		getAndroidScreenProperty();
	}

	/**
	 * Converts the screen size from pixels to dp by dividing by density. For example, 1080x1920 px
	 * at density 3.0 gives 360x640.
	 */
	public void getAndroidScreenProperty() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
		float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = dm.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
		// 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
		int screenWidthDip = (int) (screenWidth / density); // 屏幕宽（dp，如：320dp）
		int screenHeightDip = (int) (screenHeight / density); // 屏幕高（dp，如：533dp）

		Log.d("h_bl", "屏幕宽度（像素）：" + screenWidth);
		Log.d("h_bl", "屏幕高度（像素）：" + screenHeight);
		Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
		Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
		Log.d("h_bl", "屏幕宽度（dp）：" + screenWidthDip);
		Log.d("h_bl", "屏幕高度（dp）：" + screenHeightDip);
		LinearLayout.LayoutParams linearParams = null;
		// The width and height passed here are the pixel values; the dp values above are only logged.
		linearParams = new LinearLayout.LayoutParams(screenWidth,
				screenHeight);
		gif_start.setLayoutParams(linearParams);
		gif_start.setMinimumWidth(screenWidth);
	}
}

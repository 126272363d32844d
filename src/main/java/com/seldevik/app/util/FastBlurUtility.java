/*
 * Captures an activity window into a bitmap, shrinks it by SCALE and blurs it with two
 * one-dimensional box passes. The blurred bitmap it returns stays at the reduced size.
 */
package com.seldevik.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 截取当前窗口并做模糊处理，用作弹窗背景
 */
public class FastBlurUtility {
	/**
	 * Example: a 1080x1920 window becomes 135x240 before blurring.
	 */
	private static final int SCALE = 8;
	/**
	 * Each pass averages a window of 2*RADIUS+1 = 5 pixels; the horizontal and vertical passes
	 * together average a 5x5 block.
	 */
	private static final int RADIUS = 2;

	public static Bitmap getBlurBackgroundDrawer(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth();
		int height = decor.getHeight();
		// 界面尚未布局时按屏幕大小截图
		if (width == 0 || height == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));

		// 先缩小再模糊，速度快且更模糊
		int w = Math.max(1, width / SCALE);
		int h = Math.max(1, height / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(shot, w, h, true);
		// The full-size shot is recycled as soon as the small copy exists, to free its memory.
		shot.recycle();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		blur(pixels, temp, w, h, true);
		// The second pass reads temp and writes back into pixels, so pixels ends up holding the
		// final result.
		blur(temp, pixels, w, h, false);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		small.recycle();
		return result;
	}

	/**
	 * 一维均值模糊：horizontal 为 true 时按行，否则按列
	 */
	private static void blur(int[] src, int[] dst, int w, int h, boolean horizontal) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					int xx = horizontal ? x + k : x;
					int yy = horizontal ? y : y + k;
					// Samples outside the image are skipped, so edge pixels average fewer values:
					// at x = 0 only k = 0..2 count, giving n = 3.
					if (xx < 0 || xx >= w || yy < 0 || yy >= h) {
						continue;
					}
					int c = src[yy * w + xx];
					// >>> keeps alpha unsigned; >> would sign-extend it for alpha of 128 or more.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// n is at least 1 because k = 0 is always inside the image, and each average is at
				// most 255, so it fits its byte.
				dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}

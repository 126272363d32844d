/*
 * Stand-in for the BlurBehind library (com.faradaj.blurbehind, not served by any registry):
 * execute() draws the caller's window into a scaled-down bitmap, box-blurs it, keeps it and calls
 * back on the caller's thread; setBackground() paints the kept bitmap, with the chosen alpha and
 * filter colour, as another activity's window background.
 */
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {
    private static final int SCALE = 8;   // the snapshot is taken at 1/8 size
    private static final int RADIUS = 2;  // box blur radius, in scaled pixels

    private static BlurBehind instance;

    private Bitmap blurred;
    private int alpha = 255;
    private Integer filterColor;

    public static BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth() / SCALE),
                Math.max(1, decor.getHeight() / SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        decor.draw(canvas);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);  // rows, then columns
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        blurred = bitmap;
        listener.onBlurComplete();
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void setBackground(Activity activity) {
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurred);
        drawable.setAlpha(alpha);
        if (filterColor != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
        }
        activity.getWindow().setBackgroundDrawable(drawable);
    }

    // One pass of a box blur along rows (step 1, line w) or columns (step w, line 1).
    private static int[] blur(int[] in, int w, int h, int step, int line) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w, length = step == 1 ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[l * line + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[l * line + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}

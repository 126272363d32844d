/*
 * Stand-in for the zxing camera scanner screen (com.zxing.activity.CaptureActivity, not served by
 * any registry). There is no camera here: the activity decodes the QR code in the image named by
 * its Intent's data Uri with zxing core and finishes with result code 1 and the text as the String
 * extra "result"; with no image or no code in it, it finishes with RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = null;
        if (getIntent().getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(getIntent().getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, pixels)))).getText();
            } catch (Exception e) {
                // unreadable image (or none decoded) or no QR code in it: nothing scanned
            }
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(1, new Intent().putExtra("result", text));
        }
        finish();
    }
}

/*
 * Finds and decodes one QR code in a Bitmap with ZXing. It converts the pixels to luminance,
 * binarizes them with HybridBinarizer and runs QRCodeReader. Any failure, including no code found,
 * yields null.
 */
package com.seldevik.app.util;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class QRCodeDecoder {

	/**
	 * 同步识别，返回二维码内容，识别失败返回 null；耗时，需在子线程调用
	 */
	public static String syncDecodeQRCode(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// This buffer holds one int per pixel: a 1000×1000 bitmap needs 1,000,000 ints, about
			// 4 MB.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
			// The hints decode text as UTF-8 and make the reader search more thoroughly at the
			// cost of time.
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

/*
 * Turns a bitmap into PNG bytes, optionally freeing the bitmap afterwards.
 */
package com.sollavan.bandle.utilandviews;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * Bitmap to PNG bytes, for the WeChat share thumbnail.
 */
public class Util {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycle only after compress has read the pixels.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

/*
 * Static helpers that place named files in the external cache folder, return them as a File or a
 * file Uri, and write bitmaps there as JPEG.
 */
package com.sollavan.bandle.utilandviews;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Temporary files (photos, crops, recordings, downloads) under the app's external cache folder.
 */
public class FileUtils {
	/** The file name under the cache folder; its parent folders are made. */
	public static File getTempFile(String name, Context context) {
		File file = new File(context.getExternalCacheDir(), name);
		// mkdirs makes nested names such as audio/x work. Its result is ignored, so a folder that
		// already exists causes no problem.
		file.getParentFile().mkdirs();
		return file;
	}

	public static Uri getTempFileUri(String name, Context context) {
		return Uri.fromFile(getTempFile(name, context));
	}

	/** Saves the bitmap as a JPEG under 2 MB, lowering the quality as needed. */
	public static File compressImage(String name, Bitmap bitmap, Context context) {
		File file = getTempFile(name, context);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 on each pass, 90, 80 and so on down to 10, where the loop stops even
		// if the data is still 2 MB or more.
		while (baos.size() >= 2 * 1024 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			baos.writeTo(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}

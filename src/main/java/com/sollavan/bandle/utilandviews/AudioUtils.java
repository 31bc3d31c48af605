/*
 * Each getAudio call starts its own thread. The thread streams the url into a cache file, then
 * posts onResponse with the file path, or onError, to the main looper through the shared Handler.
 */
package com.sollavan.bandle.utilandviews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads a received voice or video url to a local file in the background and answers on the
 * main thread.
 */
public class AudioUtils {
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnResponseListener {
		void onResponse(String path);

		void onError();
	}

	public void getAudio(final String url, final OnResponseListener listener, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The file name is the url text after its last slash, so .../msg/a1.amr is
					// saved as audio/a1.amr. A url with no slash gives index 0 and uses the whole
					// url, and the same name overwrites an earlier download.
					File file = FileUtils.getTempFile("audio/" + url.substring(url.lastIndexOf('/') + 1), context);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					// The data is copied in 8 KB chunks until read returns -1 at the end of the
					// stream.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					final String path = file.getPath();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(path);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError();
						}
					});
				}
			}
		}).start();
	}
}

package com.sollavan.bandle;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application: sets up ImageLoader with a disk cache and a downloader that reaches http images
 * where HttpHelper sends requests, and cancels pending requests for screens that close.
 */
public class BandleAplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(getCacheDir()))
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(imageUri.startsWith("http://")
								? HttpHelper.toHttp(imageUri.substring(7)) : imageUri, extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	public void chacelNet() {
		HttpHelper.cancelClosed();
	}
}

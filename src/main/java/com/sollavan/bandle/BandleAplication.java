package com.sollavan.bandle;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up ImageLoader with a disk cache, and cancels pending requests for screens
 * that close.
 */
public class BandleAplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(getCacheDir())).build();
		ImageLoader.getInstance().init(config);
	}

	public void chacelNet() {
		HttpHelper.cancelAll();
	}
}

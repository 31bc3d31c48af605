/*
 * Shows a QR code image, a name, a subtitle and the user's head image, and lets the user share the
 * QR code. The name and level come from intent extras; the other subtitle part and the head image
 * URL come from ShareprefessUtill. When the QR image finishes loading, its bitmap and disk-cache
 * file path are stored, and the progress dialog is closed. The right title button builds a
 * ShareWindow from those values on its first tap. Results from other activities are passed to a
 * Tencent SDK instance.
 */
package com.sollavan.bandle.mainpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareWindow;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.tauth.Tencent;

public class CodeActivity extends BaseActivity {
	private BandleTitleView view_title;
	private ImageView iv_code, iv_photo;
	private TextView tv_name, tv_infor;
	private DisplayImageOptions options;
	private ShareWindow shareWindow;
	private Bitmap bitmap;
	/**
	 * level starts as "", so the concatenation below adds nothing for it when there is no "level"
	 * extra.
	 */
	private String imageurl,level="",click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_infor = (TextView) findViewById(R.id.tv_infor);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.showImageOnLoading(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Stays visible until the QR image has loaded; onLoadingComplete closes it, and onResume
		// closes it again once bitmap is set.
		showProgress("", "");
		tv_name.setText(getIntent().getStringExtra("name"));
		if(!TextUtils.isEmpty(getIntent().getStringExtra("level"))){
			String[] strs=getResources().getStringArray(R.array.zhicheng);
			// The extra is a decimal index into the string array, so it must parse as an int
			// within the array's length.
			level = strs[Integer.parseInt(getIntent().getStringExtra("level"))];
			}
		click=ShareprefessUtill.getbangding(mContext);
		// Both parts empty gives an empty subtitle, both present gives "level|click" (for example
		// "A" and "B" give "A|B"), and only one present gives just that part.
		if(TextUtils.isEmpty(level)&&TextUtils.isEmpty(click)){
			tv_infor.setText("");
		}else if(!TextUtils.isEmpty(level)&&!TextUtils.isEmpty(click)){
			tv_infor.setText(level+"|"+click);
		}else{
			tv_infor.setText(level+click);
		}
		ImageLoader.getInstance().displayImage(
				getIntent().getStringExtra("qrcodeImgAddress"), iv_code,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						bitmap = loadedImage;
						// A window built before the picture came is built again on the next tap.
						shareWindow = null;
						// Turns the QR URL into the local path of its disk-cached file; that path
						// is what ShareWindow receives.
						imageurl = ImageLoader
								.getInstance()
								.getDiskCache()
								.get(getIntent()
										.getStringExtra("qrcodeImgAddress"))
								.getAbsolutePath();
						dismissProgress();
					}
				});
		ImageLoader.getInstance().displayImage(
				ShareprefessUtill.getHeadimgurl(mContext), iv_photo, options);
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_title.setRightOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is built on the first tap, with the bitmap and path known at that
				// moment; later taps reuse it until the QR code finishes loading.
				if (shareWindow == null) {
					shareWindow = new ShareWindow(CodeActivity.this, iv_code,
							bitmap, imageurl, getIntent()
									.getStringExtra("name"));
				}
				shareWindow.create();
			}
		});

	}

	@Override
	protected void onResume() {
		// Coming back after the QR image has loaded closes any progress dialog that is still
		// showing.
		if (bitmap != null)
			dismissProgress();
		super.onResume();
	}

	/**
	 * Public entry point that shows the same untitled progress dialog used in onCreate.
	 */
	public void showprogress() {
		showProgress("", "");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the QR bitmap's pixel memory when the screen is destroyed; the checks skip a
		// bitmap that never loaded or is already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new SDK instance is created on each result and passed the request and result codes, so
		// the SDK can handle results from its own screens.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}

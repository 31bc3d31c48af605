package com.sollavan.bandle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.sollavan.bandle.utilandviews.ProgressDialog;

/**
 * Base of the app's screens: mContext, a progress dialog and toasts.
 */
public class BaseActivity extends Activity {
	protected Context mContext;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	protected void showProgress(String msg, String title) {
		showProgress(msg, title, true);
	}

	protected void showProgressNoCancel(String msg, String title) {
		showProgress(msg, title, false);
	}

	private void showProgress(String msg, String title, boolean cancelable) {
		if (mProgress == null) {
			mProgress = ProgressDialog.show(this, title, msg, cancelable);
		}
		mProgress.setCancelable(cancelable);
		mProgress.show();
	}

	protected void dismissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}

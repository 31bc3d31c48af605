package com.sollavan.bandle;

import android.app.Fragment;

import com.sollavan.bandle.utilandviews.ProgressDialog;

/**
 * Base of the main screen's tabs: a progress dialog over the hosting activity.
 */
public class BaseFragment extends Fragment {
	private ProgressDialog mProgress;

	protected void showProgress(String msg, String title) {
		if (mProgress == null) {
			mProgress = ProgressDialog.show(getActivity(), title, msg, true);
		}
		mProgress.show();
	}

	protected void dismissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}

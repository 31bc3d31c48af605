/*
 * Dialog in the CustomProgressDialog style whose layout holds a message TextView and an image that
 * spins while it shows. The static show builds, configures and shows one in a single call.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavan.bandle.R;

/**
 * The app's loading dialog: a turning image and a message.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.activity_progress_dialog);
	}

	public void setMessage(CharSequence msg) {
		TextView tv = (TextView) findViewById(R.id.tv);
		tv.setText(msg);
		// An empty or null message hides the text view, leaving only the image.
		tv.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void show() {
		super.show();
		ImageView iv = (ImageView) findViewById(R.id.iv);
		// The animation starts after super.show, once the view is attached, and it starts again on
		// each show.
		iv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
	}

	/** The title is not shown; only the message is. */
	public static ProgressDialog show(Context context, CharSequence title, CharSequence msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}

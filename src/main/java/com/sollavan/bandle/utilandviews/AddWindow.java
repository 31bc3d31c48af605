/*
 * Wraps a PopupWindow that rises from the bottom with two image buttons: the first listener goes
 * to the pic image, the second to the takephoto image. The constructor builds the popup at once;
 * create shows it and dissmiss hides it.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sollavan.bandle.R;

/**
 * 该类用来封装一个从底部弹出的添加窗口（带图片和拍照两个按钮）
 */
public class AddWindow {
	private PopupWindow mPopupWindow;
	private OnClickListener onClickListener1;
	private OnClickListener onClickListener2;
	private Context context;
	/**
	 * Anchor whose window the popup is shown over.
	 */
	private View view;

	// 图片
	private ImageView iv_photos;
	// 拍照
	private ImageView iv_takephotos;

	public AddWindow(Context context, OnClickListener onClickListener1,
			OnClickListener onClickListener2, View view) {
		this.context = context;
		this.onClickListener1 = onClickListener1;
		this.onClickListener2 = onClickListener2;
		this.view = view;

		// Runs only after both listeners are stored, because init attaches them to the images.
		init();
	}

	public void create() {
		if (mPopupWindow != null)
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void init() {
		View content = LayoutInflater.from(context).inflate(R.layout.view_add,
				null);

		iv_photos = (ImageView) content.findViewById(R.id.iv_pic);
		iv_takephotos = (ImageView) content.findViewById(R.id.iv_takephoto);

		iv_photos.setOnClickListener(onClickListener1);
		iv_takephotos.setOnClickListener(onClickListener2);

		mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void dissmiss() {
		mPopupWindow.dismiss();
	}
}

/*
 * Wraps a focusable PopupWindow that holds a ListView of strings and drops it below an anchor
 * view. The constructor stores its arguments and builds the popup at the given size; create()
 * shows it and dismiss() hides it. Item taps go straight to the caller's listener, and the popup
 * never closes itself on a selection, so the caller decides when to call dismiss().
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sollavan.bandle.R;
import com.sollavan.bandle.mainpage.SpnerAdapter;

import java.util.List;

public class SpinerPopuWindow {

	private Context context;
	private View view;
	private SpnerAdapter adapter;
	private ListView mListView;
	private List<String> list;
	private OnItemClickListener clickListener;
	private PopupWindow popupWindow;

	@SuppressWarnings("deprecation")
	public SpinerPopuWindow(Context context, List<String> list, View view,
			OnItemClickListener clickListener,int with,int height,boolean isblack) {
		initdata(context, list, view, clickListener,with,height,isblack);
	}

	private void initdata(Context context, List<String> list, View view,
			OnItemClickListener clickListener,int with,int height,boolean isblack) {
		this.context = context;
		this.list = list;
		this.view = view;
		this.clickListener = clickListener;
		init(with,height,isblack);
	}

	@SuppressWarnings("deprecation")
	private void init(int with,int height,boolean isblack) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_spinerpopwindow, null);
		mListView = (ListView) contentView.findViewById(R.id.lv);
		// isblack and the list go to SpnerAdapter unchanged.
		adapter = new SpnerAdapter(list, context,isblack);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(clickListener);
		// with and height are the raw popup sizes, in pixels or LayoutParams constants such as
		// WRAP_CONTENT.
		this.popupWindow = new PopupWindow(contentView, with, height, true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/*** 显示窗口 ***/
	public void create() {
		if (popupWindow != null) {
			popupWindow.showAsDropDown(view);
		}
	}

	/*** 隐藏窗口 ***/
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}

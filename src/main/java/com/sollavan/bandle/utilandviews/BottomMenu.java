/*
 * Full-screen PopupWindow whose content comes from popup_menu: a cancel button that dismisses it
 * and a container that addButton fills with one button per call. Buttons appear in call order, and
 * nothing here removes them.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sollavan.bandle.R;

public class BottomMenu extends PopupWindow{
	private View mPopUp;
	private Context mContext;
	
	public BottomMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway RelativeLayout parent lets the root's layout parameters resolve without
        // attaching the view; setContentView then attaches it.
        mPopUp = inflater.inflate(R.layout.popup_menu, new RelativeLayout(mContext), false);
        setContentView(mPopUp);
        setHeight(LayoutParams.MATCH_PARENT);
        setWidth(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With focus set, the background drawable lets the popup be dismissed by the back key on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        //按钮事件处理
        mPopUp.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();//处理取消事件
			}
		});
	}
	/**
	 * 动态添加按钮
	 */
	public void addButton(String btnName,View.OnClickListener onClickListener){
		LinearLayout llytContainer = (LinearLayout) mPopUp.findViewById(R.id.llyt_btn_container);
		//构建Button
		Button btnNew = new Button(mContext);
		btnNew.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnNew.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		btnNew.setTextColor(mContext.getResources().getColor(R.color.bottom_menu_text));
		// The float overload sets the size in scaled pixels.
		btnNew.setTextSize(21f);
		btnNew.setText(btnName);
		btnNew.setOnClickListener(onClickListener);
		//将按钮添加到容器中
		llytContainer.addView(btnNew);
	}
}

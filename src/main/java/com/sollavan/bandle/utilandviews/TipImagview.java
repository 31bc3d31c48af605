/*
 * Compound view that inflates a photo with a tip label over it and lets callers set a count badge
 * on that label.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavan.bandle.R;

public class TipImagview extends RelativeLayout {
    private TextView tv_tip;
    private ImageView iv_photo;
	public TipImagview(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.view_tipime, this,true);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
	 } 
	public ImageView getIvPhoto(){
		return iv_photo;
	}
	public void settext(String tip){
		if("0".equals(tip)){
			tv_tip.setVisibility(View.GONE);
		}else{
			tv_tip.setVisibility(View.VISIBLE);
			// A non-numeric or null tip throws NumberFormatException here; values below 10, such
			// as 3, show as they are, while 10 or more, such as 12, show a dot.
			if(Integer.parseInt(tip)<10){
				tv_tip.setText(tip);
			}else{
				tv_tip.setText(".");
			}
		}
			
	}

}

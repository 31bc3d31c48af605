/*
 * Icon-with-label view that inflates its layout into itself, reads ltext and lsrc from its XML
 * attributes and shows them in the inner TextView and ImageView. Click listeners given to
 * setoncliser sit on the inner LinearLayout, not on this view.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavan.bandle.R;

public class Imageandtext extends RelativeLayout{
	private TextView tv;
	private ImageView iv;
	private LinearLayout ll;
	private Drawable drawable;
	private String text;
	public Imageandtext(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_imageandtext, this, true);
		ll=(LinearLayout)findViewById(R.id.ll);
		iv=(ImageView)findViewById(R.id.iv);
		tv=(TextView)findViewById(R.id.tv);
		TypedArray array=context.getTheme().obtainStyledAttributes(attrs,R.styleable.imageandtext, 0, 0);
		// A missing attribute yields null, which shows no image or no text.
		text=array.getString(R.styleable.imageandtext_ltext);
		drawable=array.getDrawable(R.styleable.imageandtext_lsrc);
		// The array goes back to the pool here, so it must not be read after this line.
		array.recycle();
		
		init();
	}
	private void init(){
		iv.setImageDrawable(drawable);
		tv.setText(text);
	}
	public void setoncliser(OnClickListener onClickListener){
		ll.setOnClickListener(onClickListener);
	}

}

/*
 * Compound input row inflated from view_editext: an icon beside an EditText, with the hint and
 * icon taken from the be_hint and be_pic XML attributes. The public methods pass text, hint and
 * input type straight to the EditText.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollavan.bandle.R;

public class BandleEditext extends LinearLayout {
	private ImageView iv;
	private EditText et;
	private Drawable drawable;
	private String hint;
	private Button button;

	
	public BandleEditext(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BandleEditext);
		
		LayoutInflater.from(context).inflate(R.layout.view_editext, this, true);

		iv = (ImageView) findViewById(R.id.iv_bd);
		et = (EditText) findViewById(R.id.et_bd);
		
		// Attribute values are copied into fields before init uses them and before the TypedArray
		// is recycled.
		hint = a.getString(R.styleable.BandleEditext_be_hint);
		drawable = a.getDrawable(R.styleable.BandleEditext_be_pic);
		
		
		init();
		
		a.recycle();
	}

	
	private void init() {
		et.setHint(hint);
		iv.setImageDrawable(drawable);
	}
	
	
	public void settext(String string){
		et.setText(string);
		
	}
	public void sethint(String string){
		et.setHint(string);
	}
	public String gettext(){
		return et.getText().toString();
	}
	/**
	 * Takes InputType flag values, as accepted by EditText.setInputType.
	 */
	public void setIntype(int intype){
		et.setInputType(intype);
	}
}

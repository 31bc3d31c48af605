/*
 * Title bar inflated from view_title, with left and right buttons, a centre label, a search row
 * toggled by setsearchVisble and setsearchGone, and calendar buttons. It is configured by
 * BandleTitle XML attributes or by the setters. Each text or picture setter stores its value,
 * clears the opposite one and re-runs init, which reapplies the current state to both buttons.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavan.bandle.R;

public class BandleTitleView extends RelativeLayout {
	private Button bt_left;
	private Button bt_right;
	private TextView tv_center;
	private Drawable leftpic;
	private Drawable rightpic;
	private String lefttext;
	private String righttext;
	private String centertext;
	// searchParams

	private RelativeLayout layout;
	private Button bt_search;
	private EditText editText;

	public BandleTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read through the theme so styled attribute values resolve as well as those written on
		// the tag.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.BandleTitle, 0, 0);

		LayoutInflater.from(context).inflate(R.layout.view_title, this, true);

		bt_left = (Button) findViewById(R.id.bt_titleleft);
		bt_right = (Button) findViewById(R.id.bt_titleright);
		tv_center = (TextView) findViewById(R.id.tv_titlecenter);

		editText = (EditText) findViewById(R.id.et_search);
		layout = (RelativeLayout) findViewById(R.id.rl_search);
		bt_search = (Button) findViewById(R.id.bt_search);

		centertext = a.getString(R.styleable.BandleTitle_title_center);
		lefttext = a.getString(R.styleable.BandleTitle_title_left_text);
		righttext = a.getString(R.styleable.BandleTitle_title_right_text);
		leftpic = a.getDrawable(R.styleable.BandleTitle_title_left_pic);
		rightpic = a.getDrawable(R.styleable.BandleTitle_title_right_pic);
		init();

		a.recycle();
	}

	/**
	 * Texts are applied only when non-null, but backgrounds are applied even when null, which
	 * removes the button background.
	 */
	private void init() {
		if (lefttext != null) {
			bt_left.setText(lefttext);
		}
		if (righttext != null) {
			bt_right.setText(righttext);
		}
		bt_left.setBackgroundDrawable(leftpic);
		bt_right.setBackgroundDrawable(rightpic);
		
		// Empty or missing centre text leaves the label as inflated.
		if (!TextUtils.isEmpty(centertext)) {
			tv_center.setText(centertext);
		}

	}

	public void setlefttext(String string) {
		// Clearing the picture makes init remove the button background, so only the text shows.
		leftpic =null;
		lefttext = string;
		init();
	}

	public void setrighttext(String string) {
		rightpic = null;
		righttext = string;
		init();
	}

	public void setleftpic(Drawable drawable) {
		// An empty string is non-null, so init writes it and the old text disappears, leaving only
		// the picture.
		lefttext = "";
		leftpic = drawable;
		init();
	}

	public void setrightpic(Drawable drawable) {
		righttext = "";
		rightpic = drawable;
		init();
	}

	public void setsearchVisble() {
		layout.setVisibility(VISIBLE);
	}

	public void setsearchGone() {
		layout.setVisibility(GONE);
	}

	public void setleftOnclickliner(OnClickListener onClickListener) {
		bt_left.setOnClickListener(onClickListener);
	}

	public void setRightOnclickliner(OnClickListener onClickListener) {
		bt_right.setOnClickListener(onClickListener);
	}

	public void setcentertext(String text) {
		if (text != null) {
			tv_center.setText(text);
		}

	}
	
	public void setsearchListener(TextWatcher watcher,OnClickListener onClickListener){
		editText.addTextChangedListener(watcher);
		bt_search.setOnClickListener(onClickListener);
	}
	
	public Button getbtrili(){
		// Makes the rl_day container visible before handing back its calendar button.
		findViewById(R.id.rl_day).setVisibility(VISIBLE);
		return (Button) findViewById(R.id.bt_rili);
	}
	public Button getricheng(){
		return (Button) findViewById(R.id.bt_richeng);
	}
	public Button getrigtbutton(){
		return bt_right;
	}
}

/*
 * Two-button confirmation dialog showing a message supplied by the caller. The constructor only
 * stores the listeners and text; onCreate builds the window and init wires them in, so the views
 * exist only once the dialog has been created. Neither button dismisses the dialog in this code,
 * so each listener must do that itself.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavan.bandle.R;

public class Dialg_exit extends Dialog{
	private View.OnClickListener clickListener,clickListener2;
	private Button button1,bt2;
	private TextView textView;
	private String text="";
	
	

	
	public Dialg_exit(Context context,View.OnClickListener listener,String message,View.OnClickListener listener2) {
		super(context);
		clickListener=listener;
		text=message;
		clickListener2=listener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate attaches the layout to that new RelativeLayout and returns
        // it, so the layout's own root keeps its size attributes.
        View view = inflater.inflate(R.layout.dialog_exit, new RelativeLayout(getContext()));
        setContentView(view);
        // Only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
	}
	private void init() {
		button1=(Button)findViewById(R.id.bt_ensure);
		button1.setOnClickListener(clickListener);
		bt2=(Button)findViewById(R.id.bt_quxiao);
		bt2.setOnClickListener(clickListener2);
		textView=(TextView)findViewById(R.id.tv);
		textView.setText(text);
	}

}

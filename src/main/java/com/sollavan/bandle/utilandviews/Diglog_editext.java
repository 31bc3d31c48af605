/*
 * Single-field edit dialog whose type string decides what a confirmed value updates. That can be a
 * doctor's name, address or organisation, which is then sent as JSON to the doctor screen, a
 * user-info value through setps, or a caller's TextView. The field is prefilled from edstring and
 * switched to digits for type 22. The button rejects an empty value with a toast before applying
 * it and dismissing.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.R;
import com.sollavan.bandle.adreebook.UserInforActivity;
import com.sollavan.bandle.mainpage.DoctorActivity;
import com.sollavan.bandle.mainpage.DoctorDTO;

public class Diglog_editext extends Dialog{
	private Context context;
	private DoctorDTO doctorDTO;
	private EditText editText;
	private Button button;
	private String edstring,type;
	private UserInforActivity activity;
	private DoctorActivity doctorActivity;
	private TextView textView;
	
	/**
	 * Which arguments are dereferenced depends on type. doctorDTO and doctorActivity are used for "1",
	 * "2" and "11". activity is used for "22" and the default. textView is used for "33".
	 */
	public Diglog_editext(Context context, DoctorDTO doctorDTO,
			String edstring,String type,UserInforActivity activity,DoctorActivity doctorActivity,TextView textView) {
		super(context);
		this.context=context;
		this.doctorDTO=doctorDTO;
		this.edstring=edstring;
		this.type=type;
		this.activity=activity;
		this.doctorActivity=doctorActivity;
		this.textView=textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.diglog_editext, new RelativeLayout(getContext()));
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
	}
	/**
	 * Asks the input method to show the soft keyboard for v; SHOW_FORCED keeps it up until it is
	 * hidden explicitly.
	 */
	public static void ShowKeyboard(View v)
    {      
           InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);      
           imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);      
       }  
	private void init() {
		button=(Button)findViewById(R.id.bt);
		editText=(EditText)findViewById(R.id.et);
		// A null or empty edstring leaves the layout's default text.
		if(!TextUtils.isEmpty(edstring)){
			editText.setText(edstring);
		}
		if("22".equals(type)){
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only zero length is rejected: a value made of spaces passes and is applied as it
				// is.
				if(TextUtils.isEmpty(editText.getText().toString())){
					Toast.makeText(context, "不能为空", Toast.LENGTH_LONG).show();
				}
				else{
					// Types 1, 2 and 11 each change one field on the doctor object, then send the
					// whole DTO serialised with fastjson, so any earlier edits to that object go
					// out too.
					if("1".equals(type)){
						doctorDTO.getDoctor().setName(editText.getText().toString());
						doctorActivity.updateinfor(JSON.toJSONString(doctorDTO));
			    	}
					else if("2".equals(type))
					{
						doctorDTO.getDoctor().setAddress(editText.getText().toString());
						doctorActivity.updateinfor(JSON.toJSONString(doctorDTO));
					}
					else if("11".equals(type))
					{
						doctorDTO.getDoctor().setOrgName(editText.getText().toString());
						doctorActivity.updateinfor(JSON.toJSONString(doctorDTO));
					}
					else if("22".equals(type))
					{
						// Type 22 pairs with the numeric field and passes marker "2"; any type not
						// matched above passes "1".
						activity.setps(editText.getText().toString(),"2");
					}
					else if("33".equals(type))
					{
						textView.setText(editText.getText().toString());
					}
					else{
						activity.setps(editText.getText().toString(),"1");
					}
					// Reached only with a non-empty value; an empty one keeps the dialog open.
					dismiss();
				}
			}
		});
	}

	

}

/*
 * Compound chat input bar that inflates its own layout and switches between three modes by showing
 * or hiding the record button, the text field, the function panel and the add/send button.
 * setinit, setfasong and setrecord each set flag, and they also set the isinit and isadd pair. The
 * voice button's click reads flag and isinit to pick the next mode. Callers attach their own
 * listeners through the setter methods, which forward to the inner buttons and the six panel
 * items.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollavan.bandle.R;

public class ChatEditextView extends LinearLayout{
	//bt_voice 是音音,当属文本框时是文本框图标;
	public Button bt_add,bt_voice,bt_record;
	private EditText et_chat;
	public RelativeLayout layout;//功能键盘布局
	private Imageandtext  iv_photo,iv_takephoto,iv_msgs,iv_vedio,iv_location,iv_huanjiao;
	/**
	 * isinit is true after setinit and false after setfasong; setrecord leaves it alone, so
	 * leaving record mode returns to whichever of those two came last. isadd is true while bt_add
	 * shows the add icon and false while it reads 发送.
	 */
	private boolean isinit,isadd;
	/**
	 * Starts at 0, so the voice button does nothing until one of the mode setters has run.
	 */
	private int flag;//flag=1是初始状态和走音状态,=2 是发送状态，=3 是键盘状态；
	/**
	 * Inflates view_chat and attaches it to this view before initview runs; done the other way
	 * round, every findViewById would find nothing.
	 */
	public ChatEditextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_chat, this, true);
		initview();
	}
	
	private void initview() {
		bt_add=(Button)findViewById(R.id.bt_add);
		bt_voice=(Button)findViewById(R.id.bt_left);
		bt_record=(Button)findViewById(R.id.bt_center);
		et_chat=(EditText)findViewById(R.id.et_center);
		iv_photo=(Imageandtext)findViewById(R.id.iv1);
		iv_takephoto=(Imageandtext)findViewById(R.id.iv2);
		iv_msgs=(Imageandtext)findViewById(R.id.iv3);
		iv_vedio=(Imageandtext)findViewById(R.id.iv4);
		iv_location=(Imageandtext)findViewById(R.id.iv5);
		iv_huanjiao=(Imageandtext)findViewById(R.id.iv6);
		layout=(RelativeLayout)findViewById(R.id.rl);
		et_chat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an empty field hides the panel; a tap on a field with text leaves the panel
				// as it is.
				if(et_chat.getText().toString().equals("")){
					layout.setVisibility(View.GONE);
				}	
			}
		});
		bt_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From init mode (1) or send mode (2), the button always switches to record mode.
				if(flag==1){
					setrecord();
				}
				else if(flag==2){//显示发送，文字健盘，
					setrecord();
				}
				else if(flag==3){//有键盘
					// From record mode (3), goes back to init if that was the last text mode,
					// otherwise to send mode.
					if(isinit){
						setinit();
					}
					else
						setfasong();
				}
			}
		});
	}
	/**
	 * Text mode for an empty field: text field shown, panel hidden, bt_add label cleared with the
	 * add icon; also marks init as the last text mode.
	 */
	public void setinit(){
		//没有键盘
		bt_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chat_voice));
		bt_record.setVisibility(View.GONE);
		et_chat.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		bt_add.setText("");
		bt_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chat_add));
		flag=1;
		isinit=true;
		isadd=true;
	}
	public void setfasong(){
		// Acts only while bt_add has no label, so a call while already in send mode (label 发送)
		// changes nothing.
		if("".equals(bt_add.getText())){
			bt_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chat_voice));
			bt_record.setVisibility(View.GONE);
			et_chat.setVisibility(View.VISIBLE);
			bt_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_chat_sendingbg));
			bt_add.setText("发送");
			layout.setVisibility(View.GONE);
			flag=2;
			isinit=false;
			isadd=false;
		}
	}
	public void setettext(String str){
		et_chat.setText(str);
	}
	/**
	 * Record mode swaps the text field for bt_record and gives the voice button the
	 * icon_chat_input icon; the panel's visibility is left as it was.
	 */
	public void setrecord(){
		bt_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chat_input));
		bt_record.setVisibility(View.VISIBLE);
		et_chat.setVisibility(View.GONE);
		bt_add.setText("");
		bt_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chat_add));
		flag=3;
		isadd=true;
	}

	public void setaddLister(OnClickListener onClickListener){
		bt_add.setOnClickListener(onClickListener);
	}
	
	public void setphtolister(OnClickListener onClickListener){
		iv_photo.setoncliser(onClickListener);
	}
	public void settakephtolister(OnClickListener onClickListener){
		iv_takephoto.setoncliser(onClickListener);
	}
	public void setmsgsOnclister(OnClickListener onClickListener){
		iv_msgs.setoncliser(onClickListener);
	}
	public void setvedioListner(OnClickListener onClickListener){
		iv_vedio.setoncliser(onClickListener);
	}
	public void setlocationListner(OnClickListener onClickListener){
		iv_location.setoncliser(onClickListener);
	}
	public void sethuanjiao(OnClickListener onClickListener){
		iv_huanjiao.setoncliser(onClickListener);
	}
	/**
	 * True in init and record modes and false in send mode, so a bt_add listener can tell whether
	 * the button currently shows add or 发送.
	 */
	public boolean getisadd(){
		return isadd;
	}
	public void setVislty(boolean isvisety){
		if(isvisety){
			layout.setVisibility(View.VISIBLE);
		}
		else
			layout.setVisibility(View.GONE);
	}
	/**
	 * Touch events on the record button go only to the caller's listener; this view handles none
	 * itself.
	 */
	public void setontchlser(OnTouchListener onTouchListener){
		bt_record.setOnTouchListener(onTouchListener);
	}
	public String getedtext(){
		return et_chat.getText().toString();
	}
	public void setclear(){
		et_chat.setText("");
	}
	public void setGone(){
		layout.setVisibility(View.GONE);
	}
	/**
	 * Adds rather than replaces, so each call stacks another watcher on the field.
	 */
	public void settexwacher(TextWatcher textwacher ){
		et_chat.addTextChangedListener(textwacher);
	}

	
}

/*
 * Edits one timed entry for a given day. The caller passes the day text and, when havetime is
 * true, an existing hour, minute, title and content; otherwise the time starts at 9:00. The time
 * picker updates the hour and minute fields, and the title bar's submit action returns them with
 * the title and content as the activity result.
 */
package com.sollavan.bandle.mainpage;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;

public class AddDayActivity extends BaseActivity
{
	private BandleTitleView view_title;
	private TextView tv_dateinfor;
	private TextView tv_timeinfor;
	private EditText et_title;
	private EditText et_content;
	private TimePickerDialog timePickerDialog;
	/**
	 * The hour and minute that the result carries. init seeds them, and the picker's callback
	 * replaces them.
	 */
	private int minute;
	private int hour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addday);
		init();
	}

	private void init()
	{
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		tv_dateinfor = (TextView) findViewById(R.id.tv_dayinfor);
		tv_timeinfor = (TextView) findViewById(R.id.tv_timeinfor);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		
		tv_timeinfor.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The dialog is built once, seeded with hour and minute as they are at the first
				// tap, and reused on later taps.
				if(timePickerDialog==null)
				{
					timePickerDialog = new TimePickerDialog(mContext,R.style.PickerDialog,new TimePickerDialog.OnTimeSetListener()
					{
						@Override
						public void onTimeSet(TimePicker tp, int h, int m)
						{
							hour=h;
							minute=m;
							// Minutes are zero-padded and hours are not, so 9 and 5 become 9:05,
							// matching the 9:00 default text.
							tv_timeinfor.setText(String.format("%d:%02d", h, m));
						}
					}, hour, minute, true);
				}
				timePickerDialog.show();
			}
		});
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new View.OnClickListener() {	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		view_title.setrighttext("提交");
		view_title.setRightOnclickliner(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The title is checked before the content, so an entry missing both reports only
				// the title.
				if(TextUtils.isEmpty(et_title.getText().toString()))
				{
					showToast("标题不能为空");
				}
				else if(TextUtils.isEmpty(et_content.getText().toString()))
				{
					showToast("内容不能为空");
				}
				else
				{
					//构造intent
					Intent intent = getIntent();
					intent.putExtra("hour", hour);
					intent.putExtra("minute", minute);
					intent.putExtra("title", et_title.getText().toString());
					intent.putExtra("content", et_content.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					showToast("保存成功");
				}
			}
		});
		tv_dateinfor.setText(getIntent().getStringExtra("addday"));

		
		// When havetime is absent or false, the defaults are 9 and 0. Otherwise a missing hour or
		// minute extra falls back to 0.
		if(!getIntent().getBooleanExtra("havetime", false))
		{
			hour=9;
			minute=0;
			tv_timeinfor.setText("9:00");
		}
		else
		{
			hour=getIntent().getIntExtra("hour", 0);
			minute=getIntent().getIntExtra("minute", 0);
			tv_timeinfor.setText(String.format("%d:%02d", hour, minute));
			et_title.setText(getIntent().getStringExtra("title"));
			et_content.setText(getIntent().getStringExtra("content"));
		}
	}
}

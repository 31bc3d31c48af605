/*
 * Lets the user search clinics by keyword and open their application history or their bound
 * clinics. Network callbacks do no UI work themselves; they post a message to the handler. There,
 * what 100 shows the parsed search results in the list, and what 200 starts ClickHistoryActivity
 * with the raw reply and the requested type. The title bar's menu offers the two history views,
 * both fetched with the stored click id. onDestroy calls the application's network-cancel hook and
 * drops pending handler messages.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.BottomMenu;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClickActivity extends BaseActivity
{
	private BandleTitleView bandleTitleView;
	private BottomMenu bottomMenu ;
	private EditText  editText;
	private Button button;
	private ListView listView;
	private List<Click> list;
	private ClickAdapter adapter;
	/**
	 * Created while the activity is constructed, so it runs on the main thread; list and
	 * navigation updates from network callbacks are routed through it.
	 */
	private Handler handler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 100:
				// The adapter is built on the first result and afterwards only given new data, so
				// the list keeps one adapter across searches.
				if(adapter==null)
				{
					adapter = new ClickAdapter(list,mContext);
					listView.setAdapter(adapter);
				}
				else
				{
					adapter.setdata(list);
				}
				break;
			case 200:
				Intent intent = new Intent(ClickActivity.this,ClickHistoryActivity.class);
				// The reply is passed unparsed; ClickHistoryActivity parses it and uses type to
				// choose between all entries and only bound ones.
				intent.putExtra("json", msg.getData().getString("res"));
				intent.putExtra("type", msg.getData().getString("type"));
				startActivity(intent);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click);
		init();
	}

	private void init()
	{
		button=(Button) findViewById(R.id.bt_seeeeee);
		bandleTitleView=(BandleTitleView) findViewById(R.id.view_title);
		editText=(EditText) findViewById(R.id.et_sea);
		listView=(ListView) findViewById(R.id.lv_click);
		bandleTitleView.setcentertext("诊所");
		bandleTitleView.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bandleTitleView.setrightpic(getResources().getDrawable(R.drawable.icon_more));
		bandleTitleView.setRightOnclickliner(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The menu is created on first use and then reused. Its two buttons differ only in
				// the type they request: 1 for history and 2 for bound clinics.
				if(bottomMenu==null)
				{
					bottomMenu = new BottomMenu(mContext);
					bottomMenu.addButton("查看历史", new View.OnClickListener() {	
						@Override
						public void onClick(View v)
						{
							searchHistory(ShareprefessUtill.getCickid(mContext), "1");
						}
					});
					bottomMenu.addButton("查看已绑定", new View.OnClickListener()
					{	
						@Override
						public void onClick(View v)
						{
							searchHistory(ShareprefessUtill.getCickid(mContext), "2");
						}
					});
				}
				// Hides the keyboard before the menu pops up at the bottom of the screen.
				HideKeyboard(editText);
				bottomMenu.showAtLocation(bandleTitleView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(TextUtils.isEmpty(editText.getText().toString()))
				{
					Toast.makeText(mContext, "关键词不能为空", Toast.LENGTH_LONG).show();
				}
				else
				{
					search(editText.getText().toString());
				}
			}
		});
	}

	private void search(String name)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Wraps the keyword in % on both sides; for example, abc is sent as %abc%.
		map.put("name", "%"+name+"%");
		HttpHelper.post(mContext, map, "203.0.113.10/app/queryPoliclinic.do", new HttpHelper.HttpCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				Log.e("RG",result);
				// A reply that parses to null posts no message, so the displayed list stays as it
				// was; an empty array still refreshes it.
				list=JSON.parseArray(result, Click.class);
				if(list!=null)
				{
					handler.sendEmptyMessage(100);
				}
			}

			@Override
			public void onError(String result)
			{
				Log.i("text", result);
			}
		});
	}

	private void searchHistory(String doctorId,final String type)
	{
		showProgress("","");
		Map<String, String> map = new HashMap<String, String>();
		// Both menu buttons send this same request; only the type carried to the next screen
		// differs.
		map.put("doctorId", ShareprefessUtill.getCickid(mContext));
		HttpHelper.post(mContext, map, "203.0.113.10/app/queryPoliclinicBindDoctorByDoctorId.do", new HttpHelper.HttpCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				dismissProgress();
				// Packs the raw reply and the requested type under the keys res and type, which
				// the handler reads for what 200.
				Message message = new Message();
				message.what = 200;
				Bundle bundle = new Bundle();
				bundle.putString("res", result);
				bundle.putString("type", type);
				message.setData(bundle);
				handler.sendMessage(message);
			}

			@Override
			public void onError(String result) {
				dismissProgress();
				Log.i("text", result);
			}
		});
	}
	
	public static void HideKeyboard(View v)
	{
		InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		// hideSoftInputFromWindow is called only when the input method manager reports that it is
		// active.
		if (imm.isActive())
		{
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}

		}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((BandleAplication)getApplication()).chacelNet();
		// Clearing all callbacks and messages stops a late reply from updating the list or
		// starting ClickHistoryActivity after this screen is gone.
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Shows the signed-in phone's orders for a date window and lets the user filter them by
 * out/not-out status and flip their order. Each load, either a server reply from query or the JSON
 * returned by GaojiActivity, reaches the handler as message 100. The handler replaces list and
 * splits it into list_yes and list_no. The sort and status popups then only swap which of these
 * three lists the shared JGJAdapter shows. Sorting reverses list in place, and the isjiangxu flag
 * records which direction it currently holds.
 */
package com.sollavan.bandle.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.SpinerPopuWindow;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JGQActivity extends BaseActivity {
	private SpinerPopuWindow spinerPopuWindow, spinerPopuWindow2,
			spinerPopuWindow3;
	private BandleTitleView view_title;
	private ListView listView;
	private List<String> list_sort;
	private List<String> list_time;
	private List<String> list_status;
	private Button bt_time, bt_sort, bt_status;
	/**
	 * list holds the whole load and temp is scratch space for reversing it. list_yes and list_no
	 * are rebuilt from list on every load.
	 */
	private List<Ordera> list, temp, list_yes, list_no;
	/**
	 * True while list is taken to be in descending order, meaning the state right after a load.
	 */
	private boolean isjiangxu;
	/** The status picked: 0 all, 1 out (list_yes), 2 not out (list_no). A sort keeps showing it. */
	private int statusposition;
	private JGJAdapter adapter;
	/**
	 * Created on the activity's thread, so handleMessage runs there and can touch the views and
	 * adapter even though the HTTP callback posts to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Every load, from the server or the search screen, replaces list. It resets the sort
			// flag to descending and the status to all, buttons included, so choosing "时间倒序"
			// right after a load leaves the order unchanged.
			case 100:
				isjiangxu = true;
				statusposition = 0;
				bt_sort.setText(list_sort.get(0));
				bt_status.setText(list_status.get(0));
				// fastjson turns the returnValue array into Ordera objects.
				list = JSON.parseArray(msg.getData().getString("response"),
						Ordera.class);
				// The first load creates the adapter and binds it to the ListView. Later loads
				// only hand it the new list.
				if (adapter == null) {
					adapter = new JGJAdapter(list, mContext);
					listView.setAdapter(adapter);
				} else {
					adapter.setdata(list);
				}
				// The split lists are reused across loads. Clearing them keeps a previous load's
				// orders from lingering.
				if (list_yes == null)
					list_yes = new ArrayList<Ordera>();
				else
					list_yes.clear();
				if (list_no == null)
					list_no = new ArrayList<Ordera>();
				else
					list_no.clear();
				// State 0 goes to list_no and any other state goes to list_yes. A list of states
				// [0, 2, 0] gives two not-out orders and one out order.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getState() == 0)
						list_no.add(list.get(i));
					else
						list_yes.add(list.get(i));
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jgq);
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.lv_jiagongjian);
		bt_time = (Button) findViewById(R.id.bt_time);
		bt_sort = (Button) findViewById(R.id.bt_sort);
		bt_status = (Button) findViewById(R.id.bt_status);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JGQActivity.this.finish();
			}
		});
		view_title.setRightOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GaojiActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		view_title.setcentertext("加工件查询");
		view_title.setrightpic(getResources().getDrawable(
				R.drawable.icon_searchringt));
		bt_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each popup is built lazily on the first click, sized to the button's width at
				// that moment, and reused afterwards.
				if (spinerPopuWindow == null)
					spinerPopuWindow = new SpinerPopuWindow(mContext,
							list_time, bt_time, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									bt_time.setText(list_time.get(position));
									spinerPopuWindow.dismiss();
									// Maps the picked row to a day offset: 0 gives -15, 1 gives
									// -30, 2 gives -60 and 3 gives -90, matching the four labels.
									query(position == 0 ? -15 : position * -30);
								}
							}, bt_time.getWidth(), LayoutParams.WRAP_CONTENT, false);
				spinerPopuWindow.create();
			}
		});
		bt_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spinerPopuWindow2 == null)
					spinerPopuWindow2 = new SpinerPopuWindow(mContext,
							list_sort, bt_sort, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									bt_sort.setText(list_sort.get(position));
									spinerPopuWindow2.dismiss();
									// nothing loaded yet, nothing to reorder
									if (list == null)
										return;
									// A branch reverses only when the requested direction differs
									// from isjiangxu, so picking the current direction again is a
									// no-op.
									if (position == 0) {// 倒序
										if (!isjiangxu) {
											if (temp == null)
												temp = new ArrayList<Ordera>();
											else
												temp.clear();
											// Copying into temp and refilling list from the end
											// keeps the same list object. For example, [a, b, c]
											// becomes [c, b, a].
											temp.addAll(list);
											list.clear();
											for (int i = temp.size() - 1; i >= 0; i--) {
												list.add(temp.get(i));
											}
											if (adapter != null)
												adapter.setdata(statusposition == 1 ? list_yes
														: statusposition == 2 ? list_no : list);
											isjiangxu = true;
										}
									} else {// 正序
										if (isjiangxu) {
											if (temp == null)
												temp = new ArrayList<Ordera>();
											else
												temp.clear();
											temp.addAll(list);
											list.clear();
											for (int i = temp.size() - 1; i >= 0; i--) {
												list.add(temp.get(i));
											}
											if (adapter != null)
												adapter.setdata(statusposition == 1 ? list_yes
														: statusposition == 2 ? list_no : list);
											isjiangxu = false;
										}
									}
								}
							}, bt_sort.getWidth(), LayoutParams.WRAP_CONTENT, false);
				spinerPopuWindow2.create();
			}
		});
		bt_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spinerPopuWindow3 == null)
					spinerPopuWindow3 = new SpinerPopuWindow(mContext,
							list_status, bt_status, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									bt_status.setText(list_status.get(position));
									spinerPopuWindow3.dismiss();
									// Remembered so that a later sort hands the adapter the list
									// this filter chose.
									statusposition = position;
									if (position == 0) {
										if (adapter != null)
											adapter.setdata(list);
									}
									if (position == 1) {
										if (adapter != null)
											adapter.setdata(list_yes);
									}
									if (position == 2) {
										if (adapter != null)
											adapter.setdata(list_no);
									}
								}
							}, bt_status.getWidth(), LayoutParams.WRAP_CONTENT, false);
				spinerPopuWindow3.create();
			}
		});
		// The listeners above only read these label lists when clicked, which happens after init
		// has filled them.
		list_time = new ArrayList<String>();
		list_time.add("十五天内");
		list_time.add("三十天内");
		list_time.add("六十天内");
		list_time.add("九十天内");
		list_sort = new ArrayList<String>();
		list_sort.add("时间倒序");
		list_sort.add("时间正序");
		list_status = new ArrayList<String>();
		list_status.add("全部状态");
		list_status.add("已出");
		list_status.add("未出");
		query(-15);
	}

	private void query(int day) {
		// The end bound is today at 23:59:59. The start bound is day days from now at 00:00:00, so
		// -15 covers the last fifteen days plus today.
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(new Date());
		String endInDate = TimeUtil.ConverToString(rightNow.getTime())
				+ " 23:59:59";// 当前时间
		rightNow = Calendar.getInstance();
		rightNow.add(Calendar.DATE, day);
		String startInDate = TimeUtil.ConverToString(rightNow.getTime())
				+ " 00:00:00";// 开始时间
		query(ShareprefessUtill.getphone(mContext), startInDate, endInDate);
	}

	private void query(String phone, String startInDate, String endInDate) {
		// The progress dialog is dismissed in both callbacks. A reply whose status is false, or
		// that fails to parse, leaves the list as it was.
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("startInDate", startInDate);
		map.put("endInDate", endInDate);
		HttpHelper.post(mContext, map, "203.0.113.10/app/queryOrder.do",
				new HttpHelper.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				dismissProgress();
				Log.e("RG", "k:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only the returnValue string is forwarded, in the same "response" key that
					// onActivityResult uses.
					if (jsonObject.optBoolean("status")) {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("response",
								jsonObject.optString("returnValue"));
						message.setData(bundle);
						message.what = 100;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				dismissProgress();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the search screen started with request code 11 is handled.
		// Its "json" extra is treated exactly like a server returnValue.
		if (resultCode == RESULT_OK && requestCode == 11) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", data.getStringExtra("json"));
			message.setData(bundle);
			message.what = 100;
			handler.sendMessage(message);
		}
	}
}

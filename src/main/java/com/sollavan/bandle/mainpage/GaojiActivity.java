/*
 * Collects filter values for an order search and posts them to the order query endpoint. The
 * filters are a date range from two date pickers, a factory picked from a list loaded from the
 * server, an output status, and three free-text fields. Clicks on the two date rows, the factory
 * button and the status button all go through one onClick switch. The title bar's right action
 * validates the input and sends the query. The factory list is fetched the first time its button
 * is pressed and kept in list and list_jiagongc, whose shared order lets factoryPosition map a
 * picked name back to its netpointcode. A successful query hands the returned JSON back as the
 * activity result and closes the screen.
 */
package com.sollavan.bandle.mainpage;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.SpinerPopuWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GaojiActivity extends BaseActivity implements OnClickListener {
	/**
	 * These six date parts are shown as text. The confirm handler requires all of them to be
	 * non-empty and joins them into the start and end date strings.
	 */
	private TextView bt_beginyear;
	private TextView bt_beginmonth;
	private TextView bt_beginday;
	private TextView bt_endyear;
	private TextView bt_endmonth;
	private TextView bt_endday;
	/**
	 * Built on the first tap of its row and kept, so later taps show the same dialog instead of
	 * building a new one.
	 */
	private DatePickerDialog datePickerDialog;
	private DatePickerDialog datePickerDialog2;
	private LinearLayout ll1;
	private LinearLayout ll2;
	private BandleTitleView view_title;
	private Button bt_jiagongc;
	private List<String> list_year;
	private List<String> list_month;
	private List<String> list_day;
	private List<String> list_jiagongc;
	private SpinerPopuWindow spinerPopuWindow2;
	/**
	 * Factories from the last successful factory query, and null until then. It is read only when
	 * factoryPosition is not -1, which happens only after an item of this list is picked.
	 */
	private List<Factory> list;
	private int factoryPosition = -1;
	private EditText et_dingdanhao;
	private EditText et_huanze;
	private EditText et_xiangmu;
	private Button bt_status;
	private SpinerPopuWindow spinerPopuWindow;
	private List<String> list_status;
	/**
	 * These hold the values most recently sent by search and are rewritten on each confirm.
	 */
	private String state;
	private String orderno;
	private String pname;
	private String phone;
	/**
	 * Starts empty and changes only when a factory has been selected, so once set it keeps that
	 * value for every later search from this screen.
	 */
	private String netpointcode = "";
	private String productname;
	private String startInDate;
	private String endInDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaoji);

		// Must run after setContentView, because every lookup in init reads views from that
		// layout.
		init();
	}

	private void init() {
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		ll2 = (LinearLayout) findViewById(R.id.ll2);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		bt_beginyear = (TextView) findViewById(R.id.bt_beginyear);
		bt_beginmonth = (TextView) findViewById(R.id.bt_beginmonth);
		bt_beginday = (TextView) findViewById(R.id.bt_beginday);
		bt_endyear = (TextView) findViewById(R.id.bt_endyear);
		bt_endmonth = (TextView) findViewById(R.id.bt_endmonth);
		bt_endday = (TextView) findViewById(R.id.bt_endday);
		bt_jiagongc = (Button) findViewById(R.id.bt_jiagongc);
		et_dingdanhao = (EditText) findViewById(R.id.et_dingdanhao);

		bt_status = (Button) findViewById(R.id.bt_zuangtai);
		et_huanze = (EditText) findViewById(R.id.et_huanze);

		et_xiangmu = (EditText) findViewById(R.id.et_xiangmu);
		view_title.setcentertext("高级查询");
		view_title.setrighttext("确定");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Checks the six date parts one at a time and stops at the first empty one with a toast.
		// Only when all are filled does it gather the other fields and call search.
		view_title.setRightOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(bt_endyear.getText())) {
					showToast("请选择结束日期-年");
					return;
				} else if (TextUtils.isEmpty(bt_endmonth.getText())) {
					showToast("请选择结束日期-月");
					return;
				} else if (TextUtils.isEmpty(bt_beginday.getText())) {
					showToast("请选择起始日期-日");
					return;
				} else if (TextUtils.isEmpty(bt_beginmonth.getText())) {
					showToast("请选择起始日期-月");
					return;
				} else if (TextUtils.isEmpty(bt_beginyear.getText())) {
					showToast("请选择起始日期-年");
					return;
				} else if (TextUtils.isEmpty(bt_endday.getText())) {
					showToast("请选择结束日期-天");
					return;
				}

				productname = et_xiangmu.getText().toString();
				// factoryPosition stays -1 until a factory is picked, so netpointcode keeps its initial empty
				// string and is sent as "". factoryPosition indexes list, which was filled in the same order as
				// list_jiagongc.
				if (factoryPosition != -1) {
					netpointcode = list.get(factoryPosition).getNetpointcode();
				}
				// Compares the status button's text with entries of list_status. "已出" sends
				// "true", "未出" sends "false", and any other text, including "全部状态", sends an empty
				// state.
				if ("已出".equals(bt_status.getText())) {
					state = "true";
				} else if ("未出".equals(bt_status.getText())) {
					state = "false";
				} else {
					state = "";
				}
				phone = ShareprefessUtill.getphone(mContext);
				orderno = et_dingdanhao.getText().toString();
				pname = et_huanze.getText().toString();
				// For a start date of 2015, month 3, day 5 this yields "2015-3-5- 00:00". Month
				// and day are not zero-padded, and the end string gets "- 23:59" in place of "-
				// 00:00".
				startInDate = bt_beginyear.getText() + "-"
						+ bt_beginmonth.getText() + "-" + bt_beginday.getText()
						+ "- 00:00";
				endInDate = bt_endyear.getText() + "-" + bt_endmonth.getText()
						+ "-" + bt_endday.getText() + "- 23:59";
				search(productname, netpointcode, state, phone, startInDate,
						endInDate, orderno, pname);

			}
		});
		bt_status.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		bt_jiagongc.setOnClickListener(this);
		list_year = new ArrayList<>();
		list_month = new ArrayList<>();
		list_day = new ArrayList<>();
		list_jiagongc = new ArrayList<>();

		// These texts must match the ones compared in the confirm handler, which reads the chosen
		// entry back from bt_status.
		list_status = new ArrayList<>();
		list_status.add("全部状态");
		list_status.add("已出");
		list_status.add("未出");
		for (int i = 2000; i < 2016; i++) {
			list_year.add(i + "");
		}
		for (int i = 1; i < 13; i++) {
			list_month.add(i + "");
		}

		for (int i = 0; i < 32; i++) {
			list_day.add(i + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker reports a zero-based month, so one is added before display: month index 2 is
		// shown as 3. The dialog first opens at year 2015, month index 1, day 1.
		case R.id.ll1:
			if (datePickerDialog == null) {

				datePickerDialog = new DatePickerDialog(mContext,
						R.style.PickerDialog, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								bt_beginyear.setText(year + "");
								bt_beginmonth.setText(monthOfYear + 1 + "");
								bt_beginday.setText(dayOfMonth + "");

							}
						}, 2015, 1, 1);

			}
			datePickerDialog.show();
			break;
		// Same handling for the end date, writing to the three end fields.
		case R.id.ll2:
			if (datePickerDialog2 == null) {
				datePickerDialog2 = new DatePickerDialog(mContext,
						R.style.PickerDialog, new OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								bt_endday.setText(dayOfMonth + "");
								bt_endmonth.setText(monthOfYear + 1 + "");
								bt_endyear.setText(year + "");

							}
						}, 2015, 1, 1);
			}
			datePickerDialog2.show();
			break;

		// The first tap loads the factories and builds the popup inside the response callback.
		// Later taps reuse that popup without fetching again, so the choices stay those of the
		// first successful load.
		case R.id.bt_jiagongc:
			if (spinerPopuWindow2 == null) {
				querygongc();
			} else {
				spinerPopuWindow2.create();
			}

			break;
		case R.id.bt_zuangtai:
			// Built once, because the status choices are fixed. Its width is taken from the button
			// at that moment.
			if (spinerPopuWindow == null) {
				spinerPopuWindow = new SpinerPopuWindow(mContext, list_status,
						bt_status, new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								bt_status.setText(list_status.get(position));
								spinerPopuWindow.dismiss();

							}
						}, bt_status.getWidth(), LayoutParams.WRAP_CONTENT,
						false);
			}
			spinerPopuWindow.create();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the stored phone number. When the response has status true, it parses returnValue into
	 * Factory objects, rebuilds the name list, then creates and shows the popup. If status is
	 * false or the JSON fails to parse, spinerPopuWindow2 stays null, so the next tap on the
	 * button calls this method again.
	 */
	private void querygongc() {
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", ShareprefessUtill.getphone(mContext));
		HttpHelper.post(mContext, map,
				"203.0.113.10/app/queryFactory.do", new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						Log.e("RG", response);
						// Dismissed before parsing, so the progress indicator closes even when
						// parsing throws.
						dismissProgress();
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.optBoolean("status")) {
								
								list = JSON.parseArray(
										jsonObject.optString("returnValue"),
										Factory.class);
								// Cleared before refilling so each name's position matches the
								// list position that factoryPosition later reads.
								list_jiagongc.clear();
								for (int i = 0; i < list.size(); i++) {
									list_jiagongc.add(list.get(i).getName());
								}
								
								spinerPopuWindow2 = new SpinerPopuWindow(
										mContext, list_jiagongc, bt_jiagongc,
										new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												spinerPopuWindow2.dismiss();
												bt_jiagongc
														.setText(list_jiagongc
																.get(position));
												// Saved so the confirm handler can read netpointcode
												// from list at this same index.
												factoryPosition = position;

											}
										}, bt_jiagongc.getWidth(),
										LayoutParams.WRAP_CONTENT, false);

								spinerPopuWindow2.create();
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
	
	/**
	 * All eight values go into the form map as given, empty strings included. Nothing happens on
	 * error or on a false status, so the screen stays open.
	 */
	private void search(String productname, String netpointcode, String state,
			String phone, String startInDate, String endInDate,
			String orderno, String pname) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("productname", productname);
		map.put("netpointcode", netpointcode);
		map.put("state", state);
		map.put("phone", phone);
		map.put("startInDate", startInDate);
		map.put("endInDate", endInDate);
		map.put("orderno", orderno);
		map.put("pname", pname);
		
		
		HttpHelper.post(mContext, map,
				"203.0.113.10/app/queryOrder.do", new HttpCallback() {
					
					@Override
					public void onSuccess(String response) {
						Log.e("RG", "h:"+response);
						try {
							JSONObject jsonObject=new JSONObject(response);
							if (jsonObject.optBoolean("status")) {
								// The result reuses the intent that started this activity and
								// carries the raw returnValue string under the key "json".
								Intent intent=getIntent();
								intent.putExtra("json", jsonObject.optString("returnValue"));
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
					
					@Override
					public void onError(String error) {
						
					}
				});
	}
}

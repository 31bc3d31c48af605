/*
 * Shows the current user's favourite articles, fetched from a server endpoint by user id. The page
 * number is always "1" and the page size grows as the user pulls up. onResume, the pull callbacks
 * and a successful delete all call getmysoucang. Its HTTP callback replaces list and posts message
 * 100 to handler, which binds the rows to the adapter. Long-pressing a row confirms and then calls
 * delse. The header row opens HuanjiaoListActivity and a row tap opens HuanjiaoDetailActivity. A
 * RESULT_OK with code 11 from either child is relayed back to this activity's caller.
 */
package com.sollavan.bandle.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.PullToRefreshView;
import com.sollavan.bandle.utilandviews.PullToRefreshView.OnFooterRefreshListener;
import com.sollavan.bandle.utilandviews.PullToRefreshView.OnHeaderRefreshListener;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuanjiaoSoucangActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private BandleTitleView	view_title;
	private RelativeLayout layout, rl_pl;
	private ListView listView;
	/**
	 * Replaced wholesale by each successful fetch; it stays null until the first one.
	 */
	private List<Huanjiao> list;
	/**
	 * pageSize is the number of rows requested: it starts at 20, grows by 10 per footer pull and
	 * is reset to 20 by a header pull. lastsize is the last row index before a reload.
	 */
	private int pageSize = 20,lastsize;
	private HuanJiaoAdapter adapter;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Built on the first long press and then reused. Its confirm listener reads deletePosition
	 * rather than a captured position, so it deletes whichever row was pressed most recently.
	 */
	private Dialg_exit dialg_exit;
	// 最近一次长按的条目位置，删除确认时使用
	private int deletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanjiaosoucang);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen becomes visible, including on return from the picker or
		// the detail page.
		getmysoucang(ShareprefessUtill.getCickid(mContext), "1", pageSize + "");
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		layout = (RelativeLayout) findViewById(R.id.rl_huanjiaoku);
		listView = (ListView) findViewById(R.id.lv);
		rl_pl = (RelativeLayout) findViewById(R.id.rl_pl);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// The list panel stays hidden until handler receives the first successful load.
		rl_pl.setVisibility(View.GONE);
		view_title.setcentertext("图文患教");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HuanjiaoListActivity.class);
				intent.putExtra("isfrommainpage", getIntent()
						.getBooleanExtra("isfrommainpage", false));
				startActivityForResult(intent, 11);
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				deletePosition = position;
				if (dialg_exit == null) {
					dialg_exit = new Dialg_exit(mContext,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialg_exit.dismiss();
									delse(list.get(deletePosition).getFkbID());
								}
							}, "您确定要删除吗？", new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialg_exit.dismiss();
								}
							});
				}
				dialg_exit.show();
				// Returning true consumes the long press, so the item click does not also open the
				// detail page.
				return true;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, HuanjiaoDetailActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("description", list.get(position).getDescription());
				intent.putExtra("imageURL", list.get(position).getImageURL());
				intent.putExtra("kbid", list.get(position).getId());
				intent.putExtra("openURL", list.get(position).getUrl());
				// The same URL goes out under both "openURL" and "url".
				intent.putExtra("url", list.get(position).getUrl());
				intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
						"isfrommainpage", false));
				startActivityForResult(intent, 11);
			}
		});
	}

	/**
	 * Created during construction on the main thread. The HTTP callback hands its result over as
	 * message 100 instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (list != null) {
					// A pageSize above 20 only happens after a footer pull. For example, going
					// from 20 to 30 rows gives lastsize 19, and setSelection(19) keeps the user at
					// the row they had reached.
					if (pageSize > 20) {
						adapter.setdata(list);
						listView.setSelection(lastsize);// 选中上次加载前的最后一个position的位置
					} else {
						// The first load creates and attaches the adapter; later loads at the base
						// size only swap in the new data.
						if (adapter == null) {
							adapter = new HuanJiaoAdapter(list, mContext);
							listView.setAdapter(adapter);
						} else {
							adapter.setdata(list);
						}
					}
					rl_pl.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The pageSize parameter is a string and hides the field inside this method.
	 */
	private void getmysoucang(String userID, String pageNo, String pageSize) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", userID);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		HttpHelper.post(mContext, map, "203.0.113.28/core/myFavoriteKB.do", new HttpCallback() {

			@Override
			public void onSuccess(String data) {
				Log.e("RG", data + "");
				try {
					JSONObject json = new JSONObject(data);
					// optBoolean yields false when "status" is missing, so such a reply is ignored
					// like a failure.
					boolean stats = json.optBoolean("status");
					if (stats) {
						// "returnValue" arrives as a JSON string and is parsed again before
						// fastjson maps its "results" array onto Huanjiao.
						JSONObject returnValue = new JSONObject(
								json.optString("returnValue"));
						if (list != null) {
							// Computed from the old list before it is replaced, so the scroll
							// position refers to the rows already shown.
							lastsize = list.size()-1;
						}
						list = JSON.parseArray(returnValue.getString("results"),
								Huanjiao.class);
						handler.sendEmptyMessage(100);
						Log.e("RG", JSON.toJSONString(list));
					}
				} catch (JSONException e1) {
					// Malformed JSON is only printed; the list and the views keep their previous
					// content.
					e1.printStackTrace();
				}
			}

			// Network errors are ignored, and the current list stays on screen.
			@Override
			public void onError(String data) {

			}
		});
	}

	private void delse(String id) {
		Map<String, String> map = new HashMap<String, String>();
		// The delete request carries only the favourite's own id (getFkbID), not the user id.
		map.put("id", id);
		HttpHelper.post(mContext, map, "203.0.113.28/core/removeFavoriteKB.do", new HttpCallback() {

			@Override
			public void onSuccess(String data) {
				Log.e("RG", data);
				try {
					JSONObject json = new JSONObject(data);
					boolean stats = json.optBoolean("status");
					if (stats) {
						showToast("删除成功");
						// After a successful delete, this reloads the current pageSize of favourites.
						getmysoucang(ShareprefessUtill.getCickid(mContext), "1",
								pageSize + "");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(String data) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This relays the article chosen in either child back to this activity's caller and closes
		// the screen, the same way the category list does.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			Intent intent = getIntent();
			intent.putExtra("title", data.getStringExtra("title"));
			intent.putExtra("description", data.getStringExtra("description"));
			intent.putExtra("imageURL", data.getStringExtra("imageURL"));
			intent.putExtra("openURL", data.getStringExtra("openURL"));
			intent.putExtra("kbid", data.getStringExtra("kbid"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {// 上拉加载更多
		// The reload starts after a one-second delay. The footer spinner is closed right after the
		// request is sent, not when the reply arrives.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each pull re-requests page 1 with all rows so far (20, then 30, then 40) rather
				// than fetching only the next ten.
				pageSize = pageSize + 10;
				getmysoucang(ShareprefessUtill.getCickid(mContext), "1",
						pageSize + "");
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {// 下拉刷新
		pullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				// Resetting to 20 also makes the handler take the first-load branch, with no
				// scroll restore.
				pageSize = 20;
				getmysoucang(ShareprefessUtill.getCickid(mContext), "1",
						pageSize + "");
				// The refresh label shows the time string from TimeUtil.getStringDateShort.
				pullToRefreshView
						.onHeaderRefreshComplete(TimeUtil.getStringDateShort());
			}
		}, 1000);
	}
}

/*
 * Lists articles of the type given by the id extra, inside a pull-to-refresh view that stays
 * hidden until the first successful load. Every request asks for page 1 with a growing pageSize:
 * 20 at first, plus 10 on each footer pull, and back to 20 on a header pull. Each reply replaces
 * the whole list. The network callback then posts message 100 so the adapter is updated through
 * the handler. Tapping an item opens HuanjiaoDetailActivity with request code 11, and a RESULT_OK
 * from it is passed on to this activity's own caller.
 */
package com.sollavan.bandle.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.PullToRefreshView;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuanjiaoKuActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	private BandleTitleView view_title;
	private ListView listView;
	private List<Huanjiao> list;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Index of the last item before a reload, used to scroll back to it after loading more.
	 */
	private int lastsize;
	/**
	 * Number of items requested, always from page 1. Example: two footer pulls give 20, then 30,
	 * then 40.
	 */
	private int pageSize = 20;
	private HuanJiaoAdapter adapter;
	private Intent intent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanjiaoku);
		init();
	}
	
	private void init(){
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setcentertext("图文患教");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView =(ListView) findViewById(R.id.lv);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Stays hidden until the handler has a list to show.
		pullToRefreshView.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The item's url is sent as both openURL, which is passed on when the article is
				// sent, and url, which is the page to display.
				intent = new Intent(mContext,HuanjiaoDetailActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("description", list.get(position).getDescription());
				intent.putExtra("imageURL", list.get(position).getImageURL());
				intent.putExtra("kbid", list.get(position).getId());
				intent.putExtra("openURL",list.get(position).getUrl());
				intent.putExtra("url", list.get(position).getUrl());
				intent.putExtra("isfrommainpage", getIntent().getBooleanExtra("isfrommainpage", false));
				startActivityForResult(intent, 11);
			}
		});
		
		// First load always uses page 1 with the initial size of 20.
		gethuanjiao(getIntent().getStringExtra("id"), "1", pageSize+"");
	}
	
	private void gethuanjiao(String typeid,String pageNo,String pagesize){
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", typeid);
		map.put("pageNo", pageNo);
		map.put("pageSize", pagesize);
		HttpHelper.post(mContext, map, "203.0.113.10/core/queryKBByTypeId.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String result) {
				Log.e("RG", "---"+result);
				JSONObject object;
				try {
					object = new JSONObject(result);
					if(object.optBoolean("status")){
						JSONObject returnValue =  new JSONObject(object.optString("returnValue"));
						// Example: with 20 items shown, lastsize becomes 19, the last row before
						// the larger reload.
						if(list!=null) lastsize = list.size() -1;
						// The reply replaces the list rather than appending to it, because each
						// request asks again for everything from page 1.
						list = JSON.parseArray(returnValue.getString("results"),Huanjiao.class);
						// The adapter and views are updated through the handler.
						handler.sendEmptyMessage(100);
						Log.e("RG", JSON.toJSONString(list));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a parse failure shows this toast. A reply whose status is false is
					// ignored silently.
					showToast("获取患教列表失败!");
				}
			}
			
			@Override
			public void onError(String error) {
				showToast("获取患教列表失败!");
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if(null!=list){
					// A size above 20 means a footer pull, so after new data is set the list
					// scrolls to the row that was last before the reload.
					if(pageSize>20){
						adapter.setdata(list);
						listView.setSelection(lastsize);
					}else if(null==adapter){
						adapter = new HuanJiaoAdapter(list, mContext);
						listView.setAdapter(adapter);
					}else{
						adapter.setdata(list);
					}
					pullToRefreshView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the detail screen's request 11 are handled. Its extras are copied onto
		// this activity's intent and returned, so the send choice reaches whoever opened this
		// list.
		if(resultCode==RESULT_OK && requestCode == 11){
			Intent intent = getIntent();
			intent.putExtra("title", data.getStringExtra("title"));
			intent.putExtra("description", data.getStringExtra("description"));
			intent.putExtra("imageURL", data.getStringExtra("imageURL"));
			intent.putExtra("openURL", data.getStringExtra("openURL"));
			intent.putExtra("kbid", data.getStringExtra("kbid"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reload runs after a one-second delay. Refresh is marked complete as soon as the
		// request is sent, not when its reply arrives.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageSize = 20;
				gethuanjiao(getIntent().getStringExtra("id"), "1", pageSize+"");
				pullToRefreshView.onHeaderRefreshComplete(TimeUtil.getStringDateShort());
			}
		}, 1000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Loading more enlarges the single page instead of asking for page 2, so previous
				// items are fetched again along with the new ones.
				pageSize +=10;
				gethuanjiao(getIntent().getStringExtra("id"), "1", pageSize+"");
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	
	
}

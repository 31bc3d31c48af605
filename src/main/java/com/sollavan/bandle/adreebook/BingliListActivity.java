/*
 * Lists the records that belong to one patient, identified by the intent extras "id" (sent as
 * createUserId) and "openid" (sent as patientId). The title button and row taps open
 * AddBingliActivity with request code 11, and a RESULT_OK reply reloads the list. A long press
 * opens a confirm dialog that deletes through the server and then reloads. Each load response is
 * handed to the handler as message 100, which replaces both the list field and the adapter's data
 * on the thread that built the activity.
 */
package com.sollavan.bandle.adreebook;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.sollavan.bandle.utilandviews.Dialg_exit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  BingliListActivity extends BaseActivity {
	private ListView listView;
	private BingliAdapter adapter;
	/**
	 * Always the same object the adapter holds, since message 100 assigns both together.
	 */
	private List<Bingli> list;
	private BandleTitleView view_title;
	private Intent intent;
	private Dialg_exit dialg_exit;
	// Item the shared delete dialog acts on
	private int delatePosition;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super. onCreate(savedInstanceState);
		setContentView(R.layout. activity_binglilist);
		init();
	}
	
	private void init(){
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		// The title's right-hand button starts a new record; it sends only openid, no record id.
		view_title.setrighttext("新增病历");
		view_title.setRightOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(mContext,AddBingliActivity.class);
				intent.putExtra("openid",getIntent().getStringExtra("openid"));
				// Request code 11 must match the check in onActivityResult for the list to refresh
				// on return.
				startActivityForResult(intent, 11);
			}
		});
		listView = (ListView) findViewById(R.id.lv);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		list = new ArrayList<Bingli>();
		// Starts empty so getCount works before the first response arrives.
		adapter =  new  BingliAdapter(list, mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(mContext,AddBingliActivity.class);
				intent.putExtra("openid",getIntent().getStringExtra("openid"));
			    // Only this path passes the record id and isold, which separates editing an
			    // existing record from the title button's new one.
			    intent.putExtra("id", list.get(position).getId());
			    intent.putExtra("isold", true );
				startActivityForResult(intent, 11);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// One dialog is built and reused; its confirm listener reads delatePosition when
				// clicked, so it always acts on the latest long-pressed row, not on the row that
				// created it.
				if(dialg_exit==null){
				dialg_exit = new Dialg_exit(mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialg_exit.dismiss();
						delatebingli(list.get(delatePosition).getId());
					}
				}, "您确定要删除吗？",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialg_exit.dismiss();
					}
				});
				}
				delatePosition = position;
				 dialg_exit.show();
				// Returning true consumes the long press so the ordinary item click does not also
				// open the editor.
				return true;
			}
		});
		getbinglist(getIntent().getStringExtra("id"), getIntent().getStringExtra("openid"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other-request results leave the list as it is.
		if(resultCode==Activity.RESULT_OK&&requestCode==11){
			Log.e("RG", "fffggggggggggggggggggggggggggggggggggggggggggggggggggg");
			getbinglist(getIntent().getStringExtra("id"), getIntent().getStringExtra("openid"));
		}
	}
	/**
	 * Posts both ids to the query endpoint; only a true status leads to message 100, and parse or
	 * network failures keep the current rows.
	 */
	private void getbinglist(String createUserId,String patientId){
            Map<String, String> map = new HashMap<String, String>();
			map.put("createUserId",createUserId);
			map.put("patientId", patientId);
			HttpHelper.post(mContext,map, "203.0.113.1/oauth/queryMedicalHistory.do", new HttpHelper.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.optBoolean("status")){
							// Message 100 replaces the field and the adapter's list together; a missing
							// list comes as an empty one.
							List<Bingli> bingliList = JSON.parseArray( jsonObject.optString("returnValue"), Bingli.class);
							handler.obtainMessage(100, bingliList != null ? bingliList : new ArrayList<Bingli>()).sendToTarget();
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Logs the raw response whether or not it was parsed.
					Log.e("RG", response);
				}
				
				@Override
				public void onError(String error) {
					
				}
			});
	}
	/**
	 * Shows a progress dialog, posts the record id to the delete endpoint, and on a true status
	 * confirms and reloads; every other outcome is routed to onError, which closes the progress
	 * dialog and reports failure.
	 */
	private void delatebingli(String postId){
		showProgress("正在删除病历……", "");
        Map<String, String> map = new HashMap<String, String>();
		map.put("id", postId);
		HttpHelper.post(mContext,map, "203.0.113.1/oauth/deleteMedicalHistory.do", new HttpHelper.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optBoolean("status")){
						dismissProgress();
						showToast("删除成功");
						getbinglist(getIntent().getStringExtra("id"),getIntent().getStringExtra("openid"));
					}else{
						// A false status is handled the same way as a network error.
						onError(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onError(response);
				}
			}
			
			@Override
			public void onError(String error) {
				dismissProgress();
				showToast("删除失败");
			}
		});
}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100: {
				// Unchecked cast; getbinglist is the only sender and always supplies a non-null
				// List of Bingli.
				list = (List<Bingli>) msg.obj;
				adapter.setdata(list);
				break;
			}
			default:
				break;
			}
		};
	};
}

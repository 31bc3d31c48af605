/*
 * Shows one contact's profile for the current clinic id kept in shared preferences, picked by the
 * "openid" intent extra, and lets the user edit the contact's note name, age and remark. On
 * create, any JSON cached in the DBUser table is replayed at once through handler message 100,
 * then the server is asked for fresh data. A server reply goes through the same message only when
 * it differs from the cached copy held in temp_ssusr. Handling message 100 stores the raw JSON,
 * parses it into an SSUser, fills the views and upserts that SSUser row. Edits go through setps or
 * PSActivity, and each successful edit triggers a refetch.
 */
package com.sollavan.bandle.adreebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.chat.ChatActivity;
import com.sollavan.bandle.chat.ChatHistroy;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.Diglog_editext;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for every tappable row, the photo and the chat button is routed to this
 * activity's onClick.
 */
public class UserInforActivity extends BaseActivity implements
		View.OnClickListener {
	private DatabaseHelper databaseHelper;
	private ImageView iv_photo;
	private BandleTitleView view_title;
	private TextView tv_name,tv_age,tv_adress,tv_ps,tv_psname;
	private Button bt_sendm;
	private ImageView iv_sex;
	private RelativeLayout ll_bingli,ll_ps,ll_psname,ll_age;
	private DisplayImageOptions options ;
	/**
	 * Stays null until the first message 100 is parsed, so each click branch checks it before
	 * reading it.
	 */
	private SSUser ssUser;
	private Intent intent;
	/**
	 * Both dialogs are built on first use and then reused, so their starting text comes from
	 * ssUser at that first open.
	 */
	private Diglog_editext diglog_editext,diglog_editext2;
	/**
	 * Holds the last JSON loaded from or written to the cache, so an identical server reply skips
	 * the refresh.
	 */
	private String temp_ssusr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfor);
		// init must run before setdb because setdb queries databaseHelper, which init creates;
		// handler messages run only after onCreate returns, so the views are ready by then.
		init();
		setdb();
		getUserInfo();
	}

	private void init() {
		// The same placeholder drawable covers an empty URI, a failed load and loading in
		// progress; RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()//
		.showImageForEmptyUri(R.drawable.loading)//
		.showImageOnFail(R.drawable.loading)//
		.showImageOnLoading(R.drawable.loading)//
		.cacheInMemory(true)//
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
		.bitmapConfig(Bitmap.Config.RGB_565).build();//
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setleftOnclickliner(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(this);
		}
		ll_ps = (RelativeLayout) findViewById(R.id.ll_ps);
		ll_psname = (RelativeLayout)findViewById(R.id.ll_psname);
		ll_age = (RelativeLayout)findViewById(R.id.ll_userage);
		ll_bingli = (RelativeLayout) findViewById(R.id.ll_bingshi);
		tv_psname = (TextView)findViewById(R.id.tv_psname);
		tv_ps = (TextView) findViewById(R.id.tv_ps);
		tv_name = (TextView) findViewById(R.id.tv_usernickname);
		tv_age = (TextView)findViewById(R.id.tv_userage);
		iv_sex = (ImageView)findViewById(R.id.iv_sex);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		iv_photo = (ImageView) findViewById(R.id.iv_headpic);
		bt_sendm = (Button) findViewById(R.id.bt_chat);
		ll_age.setOnClickListener(this);
		ll_bingli.setOnClickListener(this);
		ll_ps.setOnClickListener(this);
		ll_psname.setOnClickListener(this);
		bt_sendm.setOnClickListener(this);		
		iv_photo.setOnClickListener(this);
	}

	/**
	 * Sends the clinic id as "meid" and the contact id as "userid"; it also runs after a
	 * PSActivity result and after a successful setps.
	 */
	private void getUserInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("meid", ShareprefessUtill.getCickid(this));
		map.put("userid", getIntent().getStringExtra("openid"));
		HttpHelper.post(this, map, "203.0.113.10/app/showDoctorContactDetail.do",
				new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Log.e("text", "user:"+response);
						// only refresh when the server data differs from the cached copy
						if(!response.equals(temp_ssusr)){
						// The JSON travels under the "response" key with what = 100, the same
						// message setdb sends, so cached and fresh data share one path.
						Bundle b = new Bundle();
						b.putString("response", response);
						Message msgMessage = new Message();
						msgMessage.what = 100;
						msgMessage.setData(b);
						handler.sendMessage(msgMessage);
						}
					}

					@Override
					public void onError(String error) {
						Log.i("text", error);
					}
				});
	}
	@SuppressLint("HandlerLeak")
	  private Handler handler= new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	      switch (msg.what) {
		case 100:
			try {
				// Upserts the cached JSON for the pair of contact id and clinic id; if several
				// rows match, only the first is overwritten.
				QueryBuilder<DBUser, Integer> userBuilder = 
						databaseHelper.getmuserjsonDao().queryBuilder();
				List<DBUser>userlist=userBuilder.where().eq("userid",getIntent().getStringExtra("openid"))
						.and().eq("doctorid",ShareprefessUtill.getCickid(mContext)).query();
				if(userlist==null||userlist.isEmpty()){
					DBUser userboj=new DBUser();
					userboj.setJson(msg.getData().getString("response"));
					userboj.setUserid(getIntent().getStringExtra("openid"));
					userboj.setDoctorid(ShareprefessUtill.getCickid(mContext));
					databaseHelper.getmuserjsonDao().create(userboj);
				}else{
					userlist.get(0).setJson(msg.getData().getString("response"));
					databaseHelper.getmuserjsonDao().update(userlist.get(0));
				}
				// The cache marker is set before parsing, so a later identical server reply is
				// skipped.
				temp_ssusr=msg.getData().getString("response");
				ssUser=JSON.parseObject(msg.getData().getString("response"), SSUser.class);
				if (ssUser!= null) {
					ImageLoader.getInstance().displayImage(ssUser.getUser().getIcon(), iv_photo, options);
					// The parts are joined with no separator, so country "A", province "B" and
					// city "C" display as "ABC".
					tv_adress.setText(ssUser.getUser().getCountry()
							+ ssUser.getUser().getProvince() + ssUser.getUser().getCity());
					tv_name.setText(ssUser.getUser().getName());
					// An empty age, remark or note name leaves the view's current text in place
					// instead of clearing it.
					if(!TextUtils.isEmpty(ssUser.getAge())){
						tv_age.setText(ssUser.getAge());
					}
					if(!TextUtils.isEmpty(ssUser.getRemark())){
						tv_ps.setText(ssUser.getRemark());
					}
					if(!TextUtils.isEmpty(ssUser.getNoteName())){
						tv_psname.setText(ssUser.getNoteName());
					}
					// Only sex "2" shows the girl icon; any other value, null included, shows the
					// boy icon.
					if("2".equals(ssUser.getUser().getSex())){
						iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.girl));
					}else{
						iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.boy));
					}
					// The ids are set first so the lookup and the stored row use the same key;
					// copying the found row's id makes update rewrite that row instead of adding a
					// duplicate.
					try {
						ssUser.setDoctorid(ShareprefessUtill.getCickid(mContext));
						ssUser.setUserid(getIntent().getStringExtra("openid"));
						QueryBuilder<SSUser, Integer> builder=databaseHelper.getSuserDao().queryBuilder();
						 List<SSUser> ssusrlist=builder.where().eq("doctorid", ShareprefessUtill.getCickid(mContext))
								 .and().eq("userid",getIntent().getStringExtra("openid")).query();
					
						if(ssusrlist==null||ssusrlist.isEmpty()){
							databaseHelper.getSuserDao().create(ssUser);
						}else{
							ssUser.setId(ssusrlist.get(0).getId());
							databaseHelper.getSuserDao().update(ssUser);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}	
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			break;
		}
	    }
	  };


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headpic:
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			intent=new Intent(this,BigPic.class);
			intent.putExtra("name", ssUser.getNoteName());
			intent.putExtra("url", ssUser.getUser().getIcon());
			startActivity(intent);
			break;
		case R.id.ll_bingshi:
			// 病历列表
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			intent = new Intent(mContext, BingliListActivity.class);
			intent.putExtra("id", ShareprefessUtill.getCickid(mContext));
			intent.putExtra("openid", getIntent().getStringExtra("openid"));
			startActivity(intent);
			break;
		case R.id.ll_userage:
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			// The dialog is seeded with the age from the first time it opens; later opens reuse
			// that instance.
			if(diglog_editext2==null){
					diglog_editext2=new Diglog_editext(mContext
							, null,ssUser.getAge(), "22", this,null,null);
			}
			diglog_editext2.show();
			// The keyboard opens with the dialog.
			diglog_editext2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case R.id.ll_psname:
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			if(diglog_editext==null){
				
					diglog_editext=new Diglog_editext(mContext,
							null, ssUser.getNoteName(), "3", this,null,null);
				
			}
			diglog_editext.show();
			diglog_editext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case R.id.ll_ps:
			// 跳转到备注界面
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			// Request code 4 is matched in onActivityResult to refetch once the remark screen
			// returns RESULT_OK.
			intent = new Intent(this, PSActivity.class);
			intent.putExtra("openid", getIntent().getStringExtra("openid"));
			intent.putExtra("ps", "2");
			intent.putExtra("psname",ssUser.getNoteName());
			// Null remark and age are swapped for "" on ssUser itself, so the change persists
			// after this branch.
			if (ssUser.getRemark() == null) {
				ssUser.setRemark("");
			}
			intent.putExtra("psinfor", ssUser.getRemark());
			if (ssUser.getAge() == null) {
				ssUser.setAge("");
			}
			intent.putExtra("age", ssUser.getAge());
			startActivityForResult(intent, 4);
			break;
		case R.id.bt_chat:
			if(ssUser==null){
				Toast.makeText(UserInforActivity.this, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();		
				break;			
			}
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("openid", getIntent().getStringExtra("openid"));
			intent.putExtra("headimgurl", ssUser.getUser().getIcon());
			// The chat title prefers the note name and falls back to the profile name when the
			// note name is empty or null.
			if(!TextUtils.isEmpty(ssUser.getNoteName())){
				intent.putExtra("nickName", ssUser.getNoteName());
			}else{
				intent.putExtra("nickName", ssUser.getUser().getName());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the cached profile before the network reply arrives and seeds temp_ssusr for the
	 * comparison in getUserInfo; with no cached row, nothing is shown until the server answers.
	 */
	private void setdb(){
		try {
			QueryBuilder<DBUser, Integer> userBuilder=databaseHelper.getmuserjsonDao().queryBuilder();
			List<DBUser>userlist=userBuilder.where().eq("userid", getIntent().getStringExtra("openid"))
					.and().eq("doctorid", ShareprefessUtill.getCickid(mContext)).query();
			if (userlist!=null&&!userlist.isEmpty()) {
				temp_ssusr=userlist.get(0).getJson();
				Bundle b = new Bundle();
				b.putString("response", temp_ssusr);
				Message msgMessage = new Message();
				msgMessage.what = 100;
				msgMessage.setData(b);
				handler.sendMessage(msgMessage);
			}			
		} catch (SQLException e2) {
			e2.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 4 with RESULT_OK triggers a refetch; a cancelled remark screen changes
		// nothing.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				getUserInfo();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so handleMessage cannot run against the closed database
		// after destroy.
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		((BandleAplication) getApplication()).chacelNet();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * 设置备注和年龄
	 * @param value
	 * @param type
	 */
	public void setps(final String value,final String type){
		// The update request always carries all three fields, taking the two not being edited from
		// ssUser, with empty remark or age sent as "".
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("meId", ShareprefessUtill.getCickid(this));
		map.put("userId", getIntent().getStringExtra("openid"));
		// With type "1", value becomes noteName; with any other type it becomes age. For example,
		// type "1", value "X", remark null and age "30" sends remark "", age "30" and noteName
		// "X".
		if("1".equals(type)){
			if(TextUtils.isEmpty(ssUser.getRemark())){
				map.put("remark","");
			}else{
				map.put("remark", ssUser.getRemark());
			}
			if(TextUtils.isEmpty(ssUser.getAge())){
				map.put("age","");
			}else{
				map.put("age", ssUser.getAge());
			}
			map.put("noteName", value);
		}else{
			if(TextUtils.isEmpty(ssUser.getRemark())){
				map.put("remark","");
			}else{
				map.put("remark", ssUser.getRemark());
			}
			// In the age branch the note name is sent as ssUser holds it, with no empty-string
			// substitution.
			map.put("noteName", ssUser.getNoteName());
			map.put("age", value);
		}
		HttpHelper.post(this, map, "203.0.113.10/app/updateDoctorContact.do",
				new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						// The progress dialog is dismissed before parsing, so it closes on every
						// reply, even one that fails to parse.
						dismissProgress();
						Log.e("text",response);
						try {
							JSONObject jsonOBject=new JSONObject(response);
							// A missing or false "status" shows the server's "message" instead,
							// and nothing is refetched.
							if(jsonOBject.optBoolean("status")){
								Toast.makeText(mContext, "更新成功", Toast.LENGTH_LONG).show();
								QueryBuilder<ChatHistroy, Integer> historyBuilder=databaseHelper.getChatHistoryDao().queryBuilder();
								List<ChatHistroy>chatHistroylist=historyBuilder.where().eq("clinicId", ShareprefessUtill.getCickid(mContext))
								.and().eq("fromUserid",getIntent().getStringExtra("openid")).query();
								// Only a note name (type "1") goes into the first matching chat history row's psName.
								if("1".equals(type)&&chatHistroylist!=null&&!chatHistroylist.isEmpty()){
										chatHistroylist.get(0).setPsName(value);
										 databaseHelper.getChatHistoryDao().update(chatHistroylist.get(0));											
								}
								// Refetching stores the new JSON through message 100, so the views
								// and both cached tables follow the change.
								getUserInfo();
							}else{
								Toast.makeText(mContext, jsonOBject.optString("message"), Toast.LENGTH_LONG).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}	
					@Override
					public void onError(String error) {
						// On a network error the progress dialog closes and the error is only
						// logged.
						dismissProgress();
						Log.i("text", error);
					}
				});
		
	}

}

/*
 * Shows a web page given by the url extra, with a title bar whose back button finishes and whose
 * more button opens a two-item popup. The first item sends the article: when isfrommainpage is
 * true it loads the address book and opens ChatActivity for the chosen contact, otherwise it hands
 * the article extras back to the caller as RESULT_OK and finishes. Any other item posts the
 * article as a favorite for the stored user id. All paths read the same title, description,
 * imageURL, openURL and kbid extras from the starting intent.
 */
package com.sollavan.bandle.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.adreebook.SSUser;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.Dialog_adress;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.SpinerPopuWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuanjiaoDetailActivity extends BaseActivity {

	private WebView webView;
	/**
	 * Popup labels. Position 0 sends and any other position favorites, so the order of these adds
	 * matters.
	 */
	private List<String> list;
	private BandleTitleView view_title;
	/**
	 * Built on the first tap of the more button and reused for later taps.
	 */
	private SpinerPopuWindow popuWindow;
	private Dialog_adress adress;
	/**
	 * Last address book parsed from the server. It survives between calls, so a reply with an
	 * empty returnValue reuses it.
	 */
	private List<SSUser> userList;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanjiaodetail);
		init();
	}
	
	private void init(){
		list = new ArrayList<String>();
		list.add("发送");
		list.add("收藏");
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		webView =(WebView) findViewById(R.id.wb);
		webView.loadUrl(getIntent().getStringExtra("url"));
		webView.setWebViewClient(new MyWebViewClient());
		view_title.setcentertext("图文患教");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_title.setrightpic(getResources().getDrawable(R.drawable.icon_more));
		view_title.setRightOnclickliner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null==popuWindow){
					// The popup width is twice the right button's width, measured at the first
					// tap, after layout has run.
					popuWindow = new SpinerPopuWindow(mContext,list, view_title.getrigtbutton(), new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popuWindow.dismiss();
							if(position==0){
								//发送
								if(getIntent().getBooleanExtra("isfrommainpage", false)){
									// The progress dialog opened here is closed in both callbacks
									// of getUsers.
									showProgressNoCancel("", "");
									getUsers(mContext);
								}else{
									// The starting intent is returned as the result, so the caller
									// gets back the same five extras it passed in.
									Intent intent = getIntent();
									intent.putExtra("title", getIntent().getStringExtra("title"));
									intent.putExtra("description", getIntent().getStringExtra("description"));
									intent.putExtra("imageURL", getIntent().getStringExtra("imageURL"));
									intent.putExtra("openURL", getIntent().getStringExtra("openURL"));
									intent.putExtra("kbid", getIntent().getStringExtra("kbid"));
									setResult(RESULT_OK, intent);
									finish();
								}
								
							}else  soucang(getIntent().getStringExtra("kbid"), ShareprefessUtill.getCickid(mContext));
						}
					}, view_title.getrigtbutton().getWidth()*2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				}
				popuWindow.create();
			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Links clicked in the page load in this WebView. Returning true tells WebView the
			// load has been handled here.
			view.loadUrl(url);
			return true;
		}
		
		
	}
	
	/**
	 * Posts kbId and ownerId. When status is true it shows a success toast, otherwise it toasts
	 * the message field, which becomes the text "null" if the field is absent. Network errors are
	 * ignored, and a malformed reply is only printed.
	 */
	private void soucang(String kbId,String ownerId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("kbId", kbId);
		map.put("ownerId", ownerId);
		HttpHelper.post(mContext, map, "203.0.113.10/core/insertFavoriteKB.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if(object.optBoolean("status")){
						showToast("收藏成功");
					}else showToast(""+object.opt("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				
			}
		});
	}
	
	/**
	 * Fetches the address book for the stored id. A true status with a non-empty list opens the
	 * contact dialog. A true status with no list at all shows a toast. An unparsable reply or a
	 * false status shows nothing beyond closing the progress dialog.
	 */
	private void getUsers(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", ShareprefessUtill.getCickid(context));
		HttpHelper.post(context, map, "203.0.113.10/app/getAddressBook.do",
				new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String result) {
						dismissProgress();
						JSONObject object = null;
						try {
							object = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (object != null) {
							if (object.optBoolean("status")) {
								// An empty returnValue leaves userList as it was, so an earlier list
								// can still be shown.
								if (!TextUtils.isEmpty(object
										.optString("returnValue"))) {
									userList = JSON.parseArray(
											object.optString("returnValue"),
											SSUser.class);
									// Clearing the dialog forces it to be rebuilt around the new
									// list.
									adress = null;
								}
								if (userList != null && !userList.isEmpty()) {
									// The dialog is built again for each new list. Its click
									// handler reads the field userList, the list it shows.
									if (null == adress) {
										adress = new Dialog_adress(mContext,
												userList,
												new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														Intent intent = new Intent(mContext,ChatActivity.class);
														// The position indexes userList, the same list the
														// dialog was built with.
														intent.putExtra("openid", userList.get(position).getUser().getId());
														intent.putExtra("headimgurl", userList.get(position).getUser().getIcon());
														intent.putExtra("nickName", userList.get(position).getNoteName());
														intent.putExtra("title", getIntent().getStringExtra("title"));
														intent.putExtra("description", getIntent().getStringExtra("description"));
														intent.putExtra("imageURL", getIntent().getStringExtra("imageURL"));
														intent.putExtra("openURL", getIntent().getStringExtra("openURL"));
														intent.putExtra("kbid", getIntent().getStringExtra("kbid"));
														// isfrommainpage is forwarded so the chat screen
														// gets the same flag this screen received.
														intent.putExtra("isfrommainpage", getIntent().getBooleanExtra("isfrommainpage", false));
														startActivity(intent);
														adress.dismiss();
													}
												});
									}
									adress.show();
								} else
									showToast("您还没有添加患者哦");
							}
						}
					}

					@Override
					public void onError(String error) {
						dismissProgress();
						showToast("获取患者列表失败!");
						Log.i("text", error);
					}
				});
	}
	
}

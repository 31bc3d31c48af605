/*
 * Changes the signed-in user's password by sending the stored phone, the old password and the new
 * one to the server. The button handler requires both old and new passwords and a matching
 * confirmation before it calls modfypassword. modfypassword shows a progress dialog, posts the
 * form and dismisses the dialog on either outcome. The server's message is shown whatever the
 * status, but the screen closes only when "status" is true.
 */
package com.sollavan.bandle.loginaboaut;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleEditext;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPWActivity extends BaseActivity {
	private BandleEditext old,newps,enews;
	private Button bt_unload;
	private BandleTitleView view_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		init();
	}
	private void init() {
		old = (BandleEditext) findViewById(R.id.et_oldpassword);
		newps = (BandleEditext) findViewById(R.id.et_newpassword);
		enews = (BandleEditext) findViewById(R.id.et_newenpassword);
		bt_unload = (Button) findViewById(R.id.bt_unload);
		old.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		newps.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		enews.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		
		bt_unload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty covers both null and empty text. The confirmation field needs
				// no emptiness check of its own, because it must equal the new password, which is
				// already non-empty here.
				if (TextUtils.isEmpty(old.gettext())|| TextUtils.isEmpty(newps.gettext()))
					Toast.makeText(mContext, "新密码或旧密码不能为空", Toast.LENGTH_LONG).show();
				else {
					if (!enews.gettext().equals(newps.gettext())) {
						Toast.makeText(mContext, "两次输入的新密码不一致", Toast.LENGTH_LONG).show();
					} else {
						modfypassword();
					}
				}
			}

		});
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void modfypassword(){
		showProgress("", "");
		Map<String, String> map=new HashMap<String, String>();
		// The phone comes from the value ShareprefessUtill saved at login, not from any field on
		// this screen.
		map.put("Phone", ShareprefessUtill.getphone(mContext));
		map.put("password", old.gettext());
		map.put("newPassword", newps.gettext());
		HttpHelper.post(mContext,map,"www.service.example/oauth/changePasswordForPhone.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String rezult) {
				Log.e("text", "ddddddddddddddddd:"+rezult);
				dismissProgress();
				try {
					JSONObject jsonObject=new JSONObject(rezult);
					if (jsonObject.optBoolean("status")) {
						Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				Log.i("text", error);
				dismissProgress();
				// A network failure shows a fixed toast rather than the server's message and
				// leaves the fields as typed.
				Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}

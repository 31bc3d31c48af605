/*
 * Resets the password for the phone number that an earlier SMS check passed in as the "phone"
 * intent extra. The commit button checks the two password fields and only then calls mofy. mofy
 * posts the phone, a timestamp, a code derived from that same timestamp and the new password.
 * Every server reply message is shown as a toast, but the screen closes only when "status" is
 * true.
 */
package com.sollavan.bandle.loginaboaut;

import android.os.Bundle;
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
import com.sollavan.bandle.utilandviews.CodeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWActivity extends BaseActivity {
	private BandleTitleView title;
	private BandleEditext et_new,et_enews;
	private Button bt_comit;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpw);
		init();
	}

	private void init() {
		// phone stays null when the extra is absent; the click handler treats that as not yet
		// verified and refuses to submit.
		phone = getIntent().getStringExtra("phone");
		title = (BandleTitleView) findViewById(R.id.view_title);
		et_new = (BandleEditext) findViewById(R.id.et_new);
		et_enews = (BandleEditext) findViewById(R.id.et_ensure);
		bt_comit = (Button) findViewById(R.id.bt_commit);
		
		title.setleftOnclickliner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_comit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: a verified phone, then a non-empty new password, then a
				// matching confirmation; the first failure shows a toast and stops.
				if(!TextUtils.isEmpty(phone)){
					if("".equals(et_new.gettext())){
						Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
					}else if(!et_enews.gettext().equals(et_new.gettext())){
						Toast.makeText(mContext, getResources().getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
					}else{
						mofy();
					}
				}else{
					Toast.makeText(mContext, "您还未进行手机验证", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void mofy() {
		showProgress("", "");
		Map<String, String> map=new HashMap<String, String>();
		// The clock is read once so that "time" and "magic" come from the same millisecond value;
		// reading it twice could let the two differ.
		Date date=new Date();
		map.put("phone", phone);
		map.put("time", date.getTime()+"");
		map.put("magic", CodeUtil.getCodeString(date.getTime())+"");
		// The confirmation field is sent, which the click handler has already required to equal
		// the new-password field.
		map.put("password", et_enews.gettext());
		HttpHelper.post(mContext,map,"203.0.113.28/app/resetPassword.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String rezult) {
				dismissProgress();
				Log.e("text", rezult);
				JSONObject jsonObject;
				try {
					// A reply that is not valid JSON is only logged, and the screen stays open
					// with the progress dialog already dismissed.
					jsonObject = new JSONObject(rezult);
					Toast.makeText(mContext, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
					if(jsonObject.optBoolean("status")){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				Log.i("text", error);
				dismissProgress();
				Toast.makeText(mContext, "密码重置失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
}

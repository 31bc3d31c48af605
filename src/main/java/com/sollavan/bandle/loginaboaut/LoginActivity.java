/*
 * Entry screen that either skips straight to MainActivity for a stored session or logs in over
 * HTTP with a phone and password. A successful login saves the returned profile through
 * ShareprefessUtill, binds the push alias to the user id and opens MainActivity. The register
 * button and the forgot-password link share Handler message 100, and the type set on click decides
 * whether it opens RegisterActivity or ForgetPWActivity. The forgot-password path first runs the
 * SMS verification page, whose callback stores the verified phone before posting that message.
 */
package com.sollavan.bandle.loginaboaut;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.igexin.sdk.PushManager;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.MainActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleEditext;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private BandleEditext et_username;
	private BandleEditext et_password;
	private Button bt_load;
	private Button bt_register;
	private TextView tv_forgetpw;
	private Intent intent;
	/**
	 * 100 selects registration and 200 forgot password; the handler treats anything other than
	 * 100, including the initial 0, as forgot password.
	 */
	private int type;
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this new instance
		// finishes at once without building its views.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
			finish();
		}else{
			// A stored logged-in flag re-binds the push alias to the saved id and jumps to
			// MainActivity without asking for credentials.
			if(ShareprefessUtill.getIsLoading(this)){
				PushManager.getInstance().bindAlias(this, ShareprefessUtill.getCickid(mContext));
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			setContentView(R.layout.activity_login);
			init();
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before finishing, so a later return to this screen does not close it
		// again.
		if(ShareprefessUtill.getIsRegister(this)){
			ShareprefessUtill.setIsRegister(this, false);
			finish();
		}
	}
	
	
	private void init() {
		et_username = (BandleEditext) findViewById(R.id.et_username);
		et_password = (BandleEditext) findViewById(R.id.et_password);
		bt_load = (Button) findViewById(R.id.bt_load);
		bt_register = (Button) findViewById(R.id.bt_register);
		tv_forgetpw = (TextView) findViewById(R.id.tv_forgetpw);
		tv_forgetpw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_forgetpw.setOnClickListener(this);
		bt_load.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		et_password.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_load:
			if ("".equals(et_username.gettext())) {
				Toast.makeText(this, getResources().getString(R.string.please_input_username), Toast.LENGTH_LONG).show();
			} else if ("".equals(et_password.gettext())) {
				Toast.makeText(this, getResources().getString(R.string.please_input_password), Toast.LENGTH_LONG).show();  
			} else {
				showProgress("", "");
				load(et_username.gettext(), et_password.gettext());
			}
			break;
		case R.id.bt_register:
			// Registration has no SMS step here, so the message is posted directly; the handler
			// still reads type to pick the target.
			type = 100;
			handler.sendEmptyMessage(100);
			break;
		case R.id.tv_forgetpw:
			type = 200;
			mob();
			break;
		default:
			break;
		}
	}

	private void load(String username, String password) {
		Map<String, String> map=new HashMap<String, String>();
		map.put("phone", username);
		map.put("password", password);
		HttpHelper.post(this, map,"203.0.113.28/app/login.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String rezult) {
				dismissProgress();
				try {
					JSONObject json= new JSONObject(rezult);
					if (json.optBoolean("status")) {
						// returnValue is itself a JSON string, so it is read as text and parsed
						// again; if it is missing, parsing the empty string throws and the catch
						// below swallows it.
						JSONObject returnJson=new JSONObject(json.optString("returnValue"));
						if(returnJson.optString("orgName")!=null){
							ShareprefessUtill.setbangding(LoginActivity.this.mContext,returnJson.optString("orgName"));
						}
						ShareprefessUtill.setClickid(LoginActivity.this, returnJson.optString("id"));
						ShareprefessUtill.setHeadimgurl(LoginActivity.this, returnJson.optString("icon"));
						ShareprefessUtill.setphone(LoginActivity.this.mContext,returnJson.optString("phone"));
						ShareprefessUtill.setIsLoading(LoginActivity.this, true);
						ShareprefessUtill.setpassword(LoginActivity.this.mContext,returnJson.optString("password"));
						PushManager.getInstance().bindAlias(LoginActivity.this, returnJson.optString("id"));
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						// The QR code URL and name are passed only on the first login; the flag is
						// then cleared so later logins leave them out.
						if(ShareprefessUtill.getisfirstloading(LoginActivity.this.mContext)){
							intent.putExtra("qrCodeUrl",returnJson.optString("qrCodeUrl"));
							intent.putExtra("name",returnJson.optString("name"));
							ShareprefessUtill.setIsfirstLoading(LoginActivity.this.mContext, false);
						}
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(LoginActivity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
					Log.i("text", error);
					dismissProgress();
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Runs when the SMS page reports; only a completed result is used, and its data is read as a
	 * map holding the verified "phone".
	 */
	private EventHandler eventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			// 解析注册结果
			if (result == SMSSDK.RESULT_COMPLETE) {
				@SuppressWarnings("unchecked")
				HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
				phone = (String) phoneMap.get("phone");
				// Navigation goes through the handler, which was created on the main thread,
				// instead of starting the activity from whatever thread the SDK calls back on.
				handler.sendEmptyMessage(100);
			}
		}
	};

	private void mob() {
		RegisterPage registerPage = new RegisterPage();
		registerPage.setRegisterCallback(eventHandler);
		registerPage.show(this);
		// 打开注册页面
	}

	protected void onDestroy() {
		dismissProgress();
		// Pending messages are dropped so that a queued navigation cannot start an activity after
		// this one is destroyed.
		handler.removeCallbacksAndMessages(null);
		((BandleAplication) getApplication()).chacelNet();
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if(type==100){
					intent = new Intent(LoginActivity.this, RegisterActivity.class);
					startActivity(intent);
				}else{
					// phone is whatever the SMS callback last stored; ForgetPWActivity refuses to
					// submit while it is empty.
					intent = new Intent(LoginActivity.this,ForgetPWActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};
}

/*
 * Runs the phone-and-password sign-up screen. Requesting a code stores the smsId from the server's
 * reply. The title bar's right action later submits the phone, password, typed code and that smsId
 * together, while a second, hidden register button submits without the code. Both submissions
 * handle success the same way: values from the server's returnValue object are saved through
 * ShareprefessUtill, the push alias is bound to the returned id, and MainActivity replaces this
 * screen. Each request shows a progress dialog that both of its callbacks dismiss, and onDestroy
 * calls the application's network-cancel hook.
 */
package com.sollavan.bandle.loginaboaut;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.MainActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleEditext;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	private BandleEditext et_password;
	private BandleEditext et_enpassword;
	private BandleEditext et_email;
	private BandleEditext et_yanzengma;
	private BandleTitleView title;
	private Button bt_register;
	private Button bt_huoquyanzengma;
	/**
	 * Set only by a send-code reply whose status is true, so it is null until one succeeds. Each
	 * later successful send overwrites it, so registration always carries the most recent value.
	 */
	private String smsId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	private void init()
	{
		et_password =(BandleEditext) findViewById(R.id.et_password);
		et_enpassword =(BandleEditext) findViewById(R.id.et_enpassword);
		et_email =(BandleEditext) findViewById(R.id.et_email);
		et_yanzengma=(BandleEditext) findViewById(R.id.et_yanzengma);
		title=(BandleTitleView) findViewById(R.id.view_title);
		bt_register =(Button) findViewById(R.id.bt_register);
		// The plain register button starts hidden, so sign-up normally goes through the title
		// bar's right action, which also sends the code and smsId.
		bt_register.setVisibility(View.GONE);
		bt_huoquyanzengma=(Button) findViewById(R.id.bt_yanzengma);
		et_yanzengma.setVisibility(View.VISIBLE);
		bt_huoquyanzengma.setVisibility(View.VISIBLE);
		// Combines the text class with the password variation; Android needs both flags for the
		// field to mask what is typed.
		et_password.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		et_enpassword.setIntype(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		bt_register.setOnClickListener(this);
		bt_huoquyanzengma.setOnClickListener(this);
		title.setleftOnclickliner(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		title.setrighttext("完成");
		title.setRightOnclickliner(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Checks run in a fixed order and only the first problem is reported: phone
				// present, then password not empty, then password equal to its confirmation. For
				// example, an empty phone shows the phone prompt even when the passwords also
				// differ.
				if(!TextUtils.isEmpty(et_email.gettext()))
				{
					if("".equals(et_password.gettext()))
					{
						Toast.makeText(mContext, getResources().getString(R.string.please_input_password), Toast.LENGTH_LONG).show();
					}
					else
					{
						if(!et_password.gettext().equals(et_enpassword.gettext()))
						{
							Toast.makeText(mContext, getResources().getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
						}
						else
						{
							// Passes the code field's text and the smsId kept from the latest
							// successful send-code reply.
							regist(et_password.gettext(), et_email.gettext(), et_yanzengma.gettext(), smsId);
						}
					}
				}
				else
				{
					Toast.makeText(mContext,"您还未输入手机号", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		
		switch(v.getId())
		{
		case R.id.bt_register:
			if(!TextUtils.isEmpty(et_email.gettext()))
			{
				if("".equals(et_password.gettext()))
				{
					Toast.makeText(mContext, getResources().getString(R.string.please_input_password), Toast.LENGTH_LONG).show();
				}
				else
				{
					if(!et_password.gettext().equals(et_enpassword.gettext()))
					{
						Toast.makeText(mContext, getResources().getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Submits without validateStr or smsId, unlike the title-bar path.
						regist(et_password.gettext(), et_email.gettext());
					}
				}
			}
			else
			{
				Toast.makeText(mContext,"您还未输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bt_yanzengma:
			if(!TextUtils.isEmpty(et_email.gettext()))
			{
				// Only the phone number is needed to request a code; the password fields are not
				// looked at on this path.
				fasongyanzeng(et_email.gettext());
			}
			else
			{
				Toast.makeText(mContext,"您还未输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	private void fasongyanzeng(String phone)
	{
		// The progress dialog shown here is dismissed in both onSuccess and onError.
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		HttpHelper.post(mContext, map, "203.0.113.10/app/sendValidateSMS.do", new HttpHelper.HttpCallback()
		{	
			@Override
			public void onSuccess(String result)
			{
				Log.e("RG",result);
				dismissProgress();
				try
				{
					JSONObject json=new JSONObject(result);
					// A reply with status false leaves smsId unchanged and shows no message; only
					// a reply that fails to parse reaches the failure toast.
					if (json.optBoolean("status"))
					{
						// returnValue holds a JSON object encoded as a string, so it is parsed a
						// second time. getString throws JSONException when smsId is absent, which
						// also leads to the failure toast.
						JSONObject returnJson=new JSONObject(json.optString("returnValue"));
						smsId=returnJson.getString("smsId");
						
					}
				} catch (JSONException e)
				{
				e.printStackTrace();
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
				}
			}	
			@Override
			public void onError(String result)
			{
				dismissProgress();
			}
		});
	}
	/**
	 * Posts the phone and password with isLogin fixed to true and type fixed to 2; its reply
	 * handling matches the four-argument overload.
	 */
	private void regist(String password, String phone) 
	{
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("isLogin", "true");
		map.put("type", "2");
		map.put("phone", phone);
		map.put("password",password);
		HttpHelper.post(this, map, "203.0.113.10/app/regist.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String result) {
				dismissProgress();
				try
				{
					JSONObject json=new JSONObject(result);
					// Only status true leads to saving and navigation; otherwise the server's
					// message field becomes the toast text.
					if (json.optBoolean("status"))
					{
						JSONObject returnJson=new JSONObject(json.optString("returnValue"));
						if(returnJson.optString("orgName")!=null)
						{
							ShareprefessUtill.setbangding(mContext, returnJson.optString("orgName"));
						}
						// The returned id is stored as the click id and is also bound below as the
						// PushManager alias.
						ShareprefessUtill.setClickid(RegisterActivity.this, returnJson.optString("id"));
						ShareprefessUtill.setHeadimgurl(RegisterActivity.this, returnJson.optString("icon"));
						ShareprefessUtill.setIsRegister(RegisterActivity.this, true);
						ShareprefessUtill.setIsLoading(RegisterActivity.this, true);
						ShareprefessUtill.setphone(mContext, returnJson.optString("phone"));
						// Phone and password are stored from the server reply, not from the text
						// typed on this screen.
						ShareprefessUtill.setpassword(mContext, returnJson.optString("password"));
						PushManager.getInstance().bindAlias(RegisterActivity.this, returnJson.optString("id"));
						 Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
						 // qrCodeUrl and name are handed to MainActivity only while the
						 // first-loading flag is set. The flag is then cleared, so later
						 // registrations start MainActivity without those extras.
						 if( ShareprefessUtill.getisfirstloading(mContext))
						 {
							 intent.putExtra("qrCodeUrl", returnJson.optString("qrCodeUrl"));
							 intent.putExtra("name", returnJson.optString("name"));
							 ShareprefessUtill.setIsfirstLoading(mContext, false);
						 }
						 startActivity(intent);
						// Finishing after startActivity removes this screen, so Back from
						// MainActivity does not return to sign-up.
						finish();
					}
					else
					{
						Toast.makeText(RegisterActivity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onError(String result) {

				Log.i("text", result);
				dismissProgress();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Adds validateStr and smsId to the fields the two-argument overload sends; the success and
	 * failure handling is the same line for line.
	 */
	private void regist(String password, String phone,String validateStr,String smsId)
	{
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("isLogin", "true");
		map.put("type", "2");
		map.put("phone", phone);
		map.put("password",password);
		map.put("validateStr", validateStr);
		map.put("smsId", smsId);
		HttpHelper.post(this, map, "203.0.113.10/app/regist.do", new HttpHelper.HttpCallback() {
			
			@Override
			public void onSuccess(String result) {
				dismissProgress();
				try
				{
					JSONObject json=new JSONObject(result);
					if (json.optBoolean("status"))
					{
						JSONObject returnJson=new JSONObject(json.optString("returnValue"));
						if(returnJson.optString("orgName")!=null)
						{
							ShareprefessUtill.setbangding(mContext, returnJson.optString("orgName"));
						}
						ShareprefessUtill.setClickid(RegisterActivity.this, returnJson.optString("id"));
						ShareprefessUtill.setHeadimgurl(RegisterActivity.this, returnJson.optString("icon"));
						ShareprefessUtill.setIsRegister(RegisterActivity.this, true);
						ShareprefessUtill.setIsLoading(RegisterActivity.this, true);
						ShareprefessUtill.setphone(mContext, returnJson.optString("phone"));
						ShareprefessUtill.setpassword(mContext, returnJson.optString("password"));
						PushManager.getInstance().bindAlias(RegisterActivity.this, returnJson.optString("id"));
						 Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
						 if( ShareprefessUtill.getisfirstloading(mContext))
						 {
							 intent.putExtra("qrCodeUrl", returnJson.optString("qrCodeUrl"));
							 intent.putExtra("name", returnJson.optString("name"));
							 ShareprefessUtill.setIsfirstLoading(mContext, false);
						 }
						 startActivity(intent);
						finish();
					}
					else
					{
						Toast.makeText(RegisterActivity.this, json.optString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onError(String result) {

				Log.i("text", result);
				dismissProgress();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog left open by an unfinished request, then calls the
		// application's chacelNet before the superclass teardown.
		dismissProgress();
		((BandleAplication)getApplication()).chacelNet();
		super.onDestroy();
		
	}
}

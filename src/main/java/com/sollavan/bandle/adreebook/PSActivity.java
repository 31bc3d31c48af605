/*
 * Edits one contact's note name or remark text and posts the change to the server. The ps extra
 * picks the field: "1" for the name, "2" for the remark. The field is prefilled from the psname or
 * psinfor extra, and the right title button sends the update. On a success status the screen
 * returns RESULT_OK and closes; otherwise it stays open.
 */
package com.sollavan.bandle.adreebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PSActivity extends BaseActivity{
	private BandleTitleView view_title;
	private BandleEditext et_ps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ps);
		init();
	}
	private void init() {
		view_title =(BandleTitleView) findViewById(R.id.view_title);
		view_title.setleftOnclickliner(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_ps=(BandleEditext) findViewById(R.id.et_ps);
		// A missing or empty extra leaves the field blank; any other ps value sets neither title
		// nor text.
		if ("1".equals(getIntent().getStringExtra("ps"))) {
			view_title.setcentertext("备注名称");
			if (TextUtils.isEmpty(getIntent().getStringExtra("psname"))) {
				et_ps.settext("");	
			}else {
				et_ps.settext(getIntent().getStringExtra("psname"));
			}
			
			
		}
		else if ("2".equals(getIntent().getStringExtra("ps"))) {
			view_title.setcentertext("备注信息");
			if (TextUtils.isEmpty(getIntent().getStringExtra("psinfor"))) {
				et_ps.settext("");
				
			}else {
				et_ps.settext(getIntent().getStringExtra("psinfor"));
			}
		}
		view_title.setRightOnclickliner(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setps();
			}
		});
	}
	private void setps() {
		showProgress("","");
		// In modes 1 and 2 both fields are sent: the edited one from the field, the other copied
		// unchanged from the launch extras. Mode 2 also passes age.
		Map<String, String> map = new HashMap<String, String>();
		map.put("meId", ShareprefessUtill.getCickid(this));
		map.put("userId", getIntent().getStringExtra("openid"));
		if ("1".equals(getIntent().getStringExtra("ps"))) {
			map.put("noteName", et_ps.gettext());
			map.put("remark",getIntent().getStringExtra("psinfor"));
		}else if ("2".equals(getIntent().getStringExtra("ps"))) {
			map.put("remark", et_ps.gettext());
			map.put("noteName",getIntent().getStringExtra("psname"));
			map.put("age",getIntent().getStringExtra("age"));
		}
		HttpHelper.post(this, map,"203.0.113.28/app/updateDoctorContact.do", new HttpHelper.HttpCallback() {

					@Override
					public void onSuccess(String result) {
						dismissProgress();
						Log.e("text", result);
						try {
							JSONObject  jsonObject=new JSONObject(result);
							// optBoolean gives false when status is missing, so such replies show
							// the message text instead.
							if (jsonObject.optBoolean("status")) {
								Toast.makeText(PSActivity.this, "更新成功", Toast.LENGTH_LONG).show();
								setResult(RESULT_OK);
								finish();
							}else {
								Toast.makeText(PSActivity.this, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
							}
							
						} catch (JSONException e) {
							// A reply that is not JSON is only logged; the progress is already
							// dismissed and the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {
						// On a network error the progress closes and the error is logged, with no
						// message shown to the user.
						dismissProgress();
						Log.i("text", error);

					}
				});
	}
	
}

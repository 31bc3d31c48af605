/*
 * Screen with a title bar whose left button closes it, and two buttons. The password button opens
 * ModifyPWActivity on top of this screen; the logout button ends the session.
 */
package com.sollavan.bandle.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.loginaboaut.LoginActivity;
import com.sollavan.bandle.loginaboaut.ModifyPWActivity;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

/**
 * Settings: change the password, or log out (clears the logged-in flag and returns to the login
 * screen in a fresh task).
 */
public class SettingActivity extends BaseActivity {
	private BandleTitleView view_title;
	private Button bt_modifiypw;
	private Button bt_unload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		bt_modifiypw = (Button) findViewById(R.id.bt_modifiypw);
		bt_unload = (Button) findViewById(R.id.bt_unload);
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_modifiypw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ModifyPWActivity.class));
			}
		});
		bt_unload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before leaving, so the stored state already says logged out
				// when LoginActivity starts.
				ShareprefessUtill.setIsLoading(mContext, false);
				Intent intent = new Intent(mContext, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK drops every activity of the old task, so Back from the
				// login screen cannot return to logged-in pages.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}

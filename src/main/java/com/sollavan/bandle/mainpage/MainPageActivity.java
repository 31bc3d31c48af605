/*
 * Shows a title bar whose left button closes the screen. It fills the view_page container with a
 * new MainPageFragment when created.
 */
package com.sollavan.bandle.mainpage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;

public class MainPageActivity extends Activity {
	private BandleTitleView view_title;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
		init();
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainPageActivity.this.finish();
			}
		});
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		fragment = new MainPageFragment();
		// Replace rather than add, so the container holds just this fragment.
		transaction.replace(R.id.view_page, fragment);
		transaction.commit();
	}
}

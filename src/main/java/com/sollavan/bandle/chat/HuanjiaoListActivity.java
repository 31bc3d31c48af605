/*
 * Shows nine fixed category rows and opens HuanjiaoKuActivity for the row the user taps, passing a
 * string id from "1" to "9". Each launch also forwards the caller's "isfrommainpage" flag. When
 * that child returns RESULT_OK under request code 11, onActivityResult copies its five article
 * extras onto this activity's own launching intent. It then returns that intent as this activity's
 * result and finishes, so a chosen article passes straight back through this screen to whoever
 * opened it.
 */
package com.sollavan.bandle.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;

/**
 * 图文患教分类列表Activity
 * 
 */
public class HuanjiaoListActivity extends BaseActivity implements
	OnClickListener {
	/**
	 * Title bar whose left icon closes the screen; set up in init.
	 */
	private BandleTitleView view_title;
	/**
	 * The nine tappable category rows; onClick maps each row's view id to its own fixed id string.
	 */
	private RelativeLayout rl_zongzhiya, rl_baya, rl_yacimeibai, rl_buya,
			rl_yacijiaozeng, rl_ertong, rl_xiya, rl_yayin, rl_yazouya;

	/**
	 * Shared by every branch of onClick and overwritten on each tap, so it only ever holds the
	 * most recent launch.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huanjiaolist);
		// init has to run after setContentView, because its findViewById lookups need the inflated
		// layout.
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every launch in onClick uses request code 11, so this catches all of them. A cancelled
		// child leaves this screen open so the user can pick another category.
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			// This reuses the intent that started this activity rather than creating a new one, so
			// any extras the caller sent come back together with the article fields.
			Intent intent = getIntent();
			intent.putExtra("title", data.getStringExtra("title"));
			intent.putExtra("description", data.getStringExtra("description"));
			intent.putExtra("imageURL", data.getStringExtra("imageURL"));
			intent.putExtra("openURL", data.getStringExtra("openURL"));
			intent.putExtra("kbid", data.getStringExtra("kbid"));
			setResult(Activity.RESULT_OK, intent);
			// Finishing hands the result to the caller right away, so this list is skipped on the
			// way back.
			finish();
		}
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setcentertext("图文患教");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_zongzhiya = (RelativeLayout) findViewById(R.id.rl_zongzhiya);
		rl_baya = (RelativeLayout) findViewById(R.id.rl_baya);
		rl_yacimeibai = (RelativeLayout) findViewById(R.id.rl_yacimeibai);
		rl_buya = (RelativeLayout) findViewById(R.id.rl_buya);
		rl_yacijiaozeng = (RelativeLayout) findViewById(R.id.rl_yacijiaozeng);
		rl_ertong = (RelativeLayout) findViewById(R.id.rl_ertong);
		rl_xiya = (RelativeLayout) findViewById(R.id.rl_xiya);
		rl_yayin = (RelativeLayout) findViewById(R.id.rl_yayin);
		rl_yazouya = (RelativeLayout) findViewById(R.id.rl_yazouya);
		// Each row uses this activity as its listener, and onClick tells the rows apart by view
		// id.
		rl_baya.setOnClickListener(this);
		rl_buya.setOnClickListener(this);
		rl_ertong.setOnClickListener(this);
		rl_xiya.setOnClickListener(this);
		rl_yacijiaozeng.setOnClickListener(this);
		rl_yacimeibai.setOnClickListener(this);
		rl_yayin.setOnClickListener(this);
		rl_yazouya.setOnClickListener(this);
		rl_zongzhiya.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id strings follow the case order, not the field order. For example, rl_yacijiaozeng
		// sends "3" and rl_yacimeibai sends "5", even though the fields declare rl_yacimeibai
		// first.
		switch (v.getId()) {
		case R.id.rl_zongzhiya:
			// getBooleanExtra falls back to false when the caller never set "isfrommainpage", so
			// the child always gets an explicit value.
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			intent.putExtra("id", "1");
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_baya:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "2");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_yacijiaozeng:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			intent.putExtra("id", "3");
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_buya:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "4");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_yacimeibai:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "5");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_ertong:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "6");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_xiya:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "7");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_yayin:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "8");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		case R.id.rl_yazouya:
			intent = new Intent(mContext, HuanjiaoKuActivity.class);
			intent.putExtra("id", "9");
			intent.putExtra("isfrommainpage", getIntent().getBooleanExtra(
					"isfrommainpage", false));
			startActivityForResult(intent, 11);
			break;
		// Only the nine registered rows reach this switch, so any other id is ignored.
		default:
			break;
		}
	}
}

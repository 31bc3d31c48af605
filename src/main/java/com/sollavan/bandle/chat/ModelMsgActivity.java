/*
 * Keeps a per-user list of message templates, stored as one JSON string in a DBmodelMsg row keyed
 * by the id from ShareprefessUtill.getCickid. setdb loads that row into list and the adapter on
 * create. AddModelActivity is launched with type "1" to add a template or type "2" to edit one. On
 * its return the list is changed, reserialised whole and saved with createOrUpdate. An edit is
 * also returned to this activity's caller with its isfasong flag, and the activity finishes.
 */
package com.sollavan.bandle.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板消息列表Activity
 * 
 */
public class ModelMsgActivity extends BaseActivity {
	private BandleTitleView view_title;
	private ListView listView;
	private List<ModelString> list;
	private ModelMsgAdapter adapter;
	/**
	 * Created in init and closed in onDestroy; setdb and onActivityResult both read and write
	 * through it.
	 */
	private DatabaseHelper databaseHelper;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modelmsg);
		init();
		// setdb must follow init, because it uses databaseHelper and listView, which init assigns.
		setdb();
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		listView = (ListView) findViewById(R.id.lv_msg);
		databaseHelper = new DatabaseHelper(mContext);
		view_title.setcentertext("消息模板");
		view_title.setrighttext("添加");
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_title.setRightOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(mContext, AddModelActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 11);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(mContext, AddModelActivity.class);
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("content", list.get(position).getContent());
				intent.putExtra("type", "2");
				// The row index goes to the editor and comes back, so the edited template can
				// replace its original.
				intent.putExtra("position", position);
				startActivityForResult(intent, 11);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {
			ModelString modelString = new ModelString();
			modelString.setTitle(data.getStringExtra("title"));
			modelString.setContent(data.getStringExtra("content"));
			if ("1".equals(data.getStringExtra("type")))
			{
				// An added template goes to the end of the list, and the adapter is refreshed
				// because the screen stays open.
				list.add(modelString);
				adapter.setdata(list);
			}
			else
			{
				// Any type other than "1" counts as an edit: the old row is removed and the new
				// one goes to the front. For example, editing row 3 of five moves it to index 0
				// and shifts rows 0–2 down by one.
				list.remove(data.getIntExtra("position", 0));
				list.add(0, modelString);
			}
			Log.e("RG",data.getStringExtra("type") +"ooolllllllllll");
			// The whole list is serialised every time, and createOrUpdate writes or replaces the
			// single row for this user id.
			DBmodelMsg modelMsg = new DBmodelMsg();
			modelMsg.setModemsgid(ShareprefessUtill.getCickid(mContext));
			modelMsg.setJson(JSON.toJSONString(list));
			try {
				databaseHelper.getmodelDao().createOrUpdate(modelMsg);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Only an edit ends the screen; the edited title and content go back to the caller,
			// and isfasong defaults to false when absent.
			if ("2".equals(data.getStringExtra("type")))
			{
				Intent intent = getIntent();
				intent.putExtra("title", modelString.getTitle());
				intent.putExtra("content", modelString.getContent());
				intent.putExtra("isfasong", data.getBooleanExtra("isfasong", false));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	private void setdb() {
		DBmodelMsg modelMsg = new DBmodelMsg();
		modelMsg.setModemsgid(ShareprefessUtill.getCickid(mContext));
		try {
			// The lookup uses a probe object that carries only the user id.
			DBmodelMsg savedMsg = databaseHelper.getmodelDao().queryForSameId(
					modelMsg);
			// A null result means the user has no saved templates yet, so an empty list is shown
			// and later filled.
			if (savedMsg != null) {
				list = JSON.parseArray(savedMsg.getJson(), ModelString.class);
				adapter = new ModelMsgAdapter(list, mContext);
			} else {
				list = new ArrayList<ModelString>();
				adapter = new ModelMsgAdapter(list, mContext);
			}
			listView.setAdapter(adapter);
		} catch (SQLException e) {
			// A failed query is only printed, and no adapter is set.
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is closed only if init created it.
		if (databaseHelper != null)
			databaseHelper.close();
	}
}

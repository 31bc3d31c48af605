/*
 * Shows the clinic-binding reply passed in as json. Type 1 lists every entry, and any other type
 * lists only entries whose binding status is 1. In both cases each status-1 entry's clinic name is
 * saved with ShareprefessUtill.setbangding, so the last such entry in the list is the one that
 * stays stored.
 */
package com.sollavan.bandle.mainpage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.ArrayList;
import java.util.List;

public class ClickHistoryActivity extends BaseActivity
{
	private ListView listView;
	private BandleTitleView bandleTitleView;
	private List<BandingHistory> list;
	private List<BandingHistory> list2;
	private ClickHistoryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clickhistory);
		init();
	}

	private void init()
	{
		listView=(ListView) findViewById(R.id.lv_clickhistory);
		bandleTitleView=(BandleTitleView) findViewById(R.id.view_title);
		if("1".equals(getIntent().getStringExtra("type")))
		{
			bandleTitleView.setcentertext("申请历史");
		}
		else
		{
			bandleTitleView.setcentertext("已绑定诊所");
		}
		bandleTitleView.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		 // A null parse result leaves the list view without an adapter.
		 list = JSON.parseArray(getIntent().getStringExtra("json"), BandingHistory.class);
		if(list!=null)
		{
			if("1".equals(getIntent().getStringExtra("type")))
			{
				adapter = new ClickHistoryAdapter(list, mContext);
				for(int i = 0 ; i < list.size() ; i++)
				{
					if("1".equals(list.get(i).getPoliclinicBindDoctor().getStatus()))
					{
						ShareprefessUtill.setbangding(mContext, list.get(i).getPoliclinic().getName());
					}
				}
			}
			else
			{
				// Builds a filtered copy so the adapter for the bound view gets only status-1
				// entries, in their original order.
				list2 = new ArrayList<BandingHistory>();
				for(int i = 0 ; i< list.size() ; i++)
				{
					if("1".equals(list.get(i).getPoliclinicBindDoctor().getStatus()))
					{
						ShareprefessUtill.setbangding(mContext, list.get(i).getPoliclinic().getName());
						list2.add(list.get(i));
					}
				}
				adapter = new ClickHistoryAdapter(list2, mContext);
			}
			listView.setAdapter(adapter);
		}
	}
}

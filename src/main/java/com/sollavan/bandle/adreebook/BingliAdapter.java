/*
 * Binds a list of Bingli records to ListView rows that show a formatted creation time, the
 * description, the medical number and a public/not-public label. Rows are recycled through a
 * Holder stored in the view tag, and setdata swaps the backing list and asks the ListView to
 * redraw.
 */
package com.sollavan.bandle.adreebook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.util.List;

public class BingliAdapter extends BaseAdapter {
	private List<Bingli> list;	
	private Context context;

	/**
	 * The adapter keeps the caller's list reference, so a caller that mutates that list must call
	 * notifyDataSetChanged or setdata afterwards.
	 */
	public BingliAdapter(List<Bingli> list, Context context) {
		this.list = list;
		this.context = context;
		new DatabaseHelper(context);
	}

	@Override
	public int getCount() {
		// Row count follows the current list; a null list is not expected here, which is why
		// BingliListActivity always passes at least an empty one.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		// Views are inflated and looked up only for new rows; recycled rows reuse the cached
		// TextViews from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bingli, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_gaisu = (TextView) convertView.findViewById(R.id.tv_gaisu);
			holder.tv_gongkai = (TextView) convertView
					.findViewById(R.id.tv_gongkai);
			holder.tv_binglinumer = (TextView) convertView.findViewById(R.id.tv_binglinumber);
			convertView.setTag(holder);
		} else {
		    holder = (Holder) convertView.getTag();
		}	
	
		// createTime is divided by 1000 before TimeUtil formats it, so a value of 1500000000000
		// reaches tranforDate as 1500000000.
		holder.tv_time.setText(TimeUtil.tranforDate(list.get(position).getCreateTime()/1000));
		holder.tv_gaisu.setText(list.get(position).getDescription());
		Log.e("RG", String.valueOf(list.get(position).getDescription()));
		holder.tv_binglinumer.setText("病历号："+list.get(position).getMedicalNumber());
		// Constant-first equals keeps a null openFlag from throwing; null falls to the not-public
		// label.
		if("true".equals(list.get(position).getOpenFlag())){
			holder.tv_gongkai.setText("公开");
		}
		else{
			holder.tv_gongkai.setText("不公开");
		}
		return convertView;
	}

	private class Holder {	
		public TextView tv_time;
		public TextView tv_gongkai;
		public TextView tv_gaisu;
		public TextView tv_binglinumer;

	}

	/**
	 * Replaces the reference rather than copying, then triggers a redraw of every visible row.
	 */
	public void setdata(List<Bingli> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}

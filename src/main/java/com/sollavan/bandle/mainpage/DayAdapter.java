/*
 * Binds a list of DayGrid schedule entries to rows of R.layout.item_day, one row per element in
 * list order. The list is kept by reference, so callers that change it must call
 * notifyDataSetChanged for the rows to follow.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavan.bandle.R;

import java.util.List;

/**
 * Schedule entry rows: date, time, title and content.
 */
public class DayAdapter extends BaseAdapter {
	private Context context;
	private List<DayGrid> list;

	public DayAdapter(Context context, List<DayGrid> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		Holder holder;
		// Rows are recycled: a new row is inflated and its four TextViews looked up once, then
		// cached in a Holder tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_day, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DayGrid dayGrid = list.get(position);
		// Month and day are written without padding and joined by dots, as year.month.day.
		holder.tv_date.setText(dayGrid.getYear() + "." + dayGrid.getMonth() + "."
				+ dayGrid.getDay());
		// Minutes are zero-padded to two digits but hours are not, so hour 9 and minute 5 show as
		// 9:05.
		holder.tv_time.setText(String.format("%d:%02d", dayGrid.getHour(),
				dayGrid.getMinute()));
		holder.tv_title.setText(dayGrid.getTitle());
		holder.tv_content.setText(dayGrid.getContent());
		return convertView;
	}

	class Holder {
		public TextView tv_date, tv_time, tv_title, tv_content;
	}
}

/*
 * Binds DayGrid cells to R.layout.item_gv views for the month grid and reads the isseleced,
 * istoday and isadd flags on every bind. setdata swaps in a new list and redraws, so the grid can
 * follow changes without a new adapter.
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
 * Cells of the month grid: the day (or weekday label), a dot on days with entries, and a
 * background for the selected day and for today.
 */
public class GridvAdapter extends BaseAdapter {
	private Context context;
	private List<DayGrid> list;

	public GridvAdapter(Context context, List<DayGrid> list) {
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
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_yuandian = (TextView) convertView.findViewById(R.id.tv_yuandian);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DayGrid dayGrid = list.get(position);
		holder.tv_day.setText(dayGrid.getDay());
		// Selection takes precedence over today: a day that is both shows bg_selected.
		if (dayGrid.isIsseleced()) {
			holder.tv_day.setBackgroundResource(R.drawable.bg_selected);
		} else if (dayGrid.isIstoday()) {
			holder.tv_day.setBackgroundResource(R.drawable.bg_today);
		} else {
			// Resource 0 removes the background. This is needed because a recycled view may still
			// carry the background of an earlier cell.
			holder.tv_day.setBackgroundResource(0);
		}
		// INVISIBLE rather than GONE keeps the dot's space, so cells with and without entries keep
		// the same layout.
		holder.tv_yuandian.setVisibility(dayGrid.isIsadd() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public void setdata(List<DayGrid> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class Holder {
		public TextView tv_day, tv_yuandian;
	}
}

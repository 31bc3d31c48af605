/*
 * Adapter that shows a list of strings, one per row. It chooses one of two row layouts once, at
 * construction.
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
 * Rows of SpinerPopuWindow: one label each, in the black row layout when isblack.
 */
public class SpnerAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private boolean isblack;

	public SpnerAdapter(List<String> list, Context context, boolean isblack) {
		this.list = list;
		this.context = context;
		this.isblack = isblack;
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
					isblack ? R.layout.item_spiner_black : R.layout.item_spiner, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Text comes straight from the list by position; changes to the list need
		// notifyDataSetChanged to appear.
		holder.tv.setText(list.get(position));
		return convertView;
	}

	class Holder {
		public TextView tv;
	}
}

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
 * Clinic search results: name and address.
 */
public class ClickAdapter extends BaseAdapter {
	private List<Click> list;
	private Context context;

	public ClickAdapter(List<Click> list, Context context) {
		this.list = list;
		this.context = context;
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
					R.layout.item_click, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_adress = (TextView) convertView.findViewById(R.id.tv_adress);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getName());
		holder.tv_adress.setText(list.get(position).getAddress());
		return convertView;
	}

	public void setdata(List<Click> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class Holder {
		public TextView tv_name, tv_adress;
	}
}

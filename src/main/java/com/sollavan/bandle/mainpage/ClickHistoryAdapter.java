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
 * Clinic applications: clinic name and whether it is bound (status "1") or still applied for.
 */
public class ClickHistoryAdapter extends BaseAdapter {
	private List<BandingHistory> list;
	private Context context;

	public ClickHistoryAdapter(List<BandingHistory> list, Context context) {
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
					R.layout.item_clickhistory, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_zuangtai = (TextView) convertView.findViewById(R.id.tv_zuangtai);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getPoliclinic().getName());
		if ("1".equals(list.get(position).getPoliclinicBindDoctor().getStatus())) {
			holder.tv_zuangtai.setText("已绑定");
		} else {
			holder.tv_zuangtai.setText("申请中");
		}
		return convertView;
	}

	class Holder {
		public TextView tv_name, tv_zuangtai;
	}
}

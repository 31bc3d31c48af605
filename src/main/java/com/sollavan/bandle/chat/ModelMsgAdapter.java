package com.sollavan.bandle.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavan.bandle.R;

import java.util.List;

/**
 * Template rows: title and content.
 */
public class ModelMsgAdapter extends BaseAdapter {
	private List<ModelString> list;
	private Context context;

	public ModelMsgAdapter(List<ModelString> list, Context context) {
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
					R.layout.item_modelmsg, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_content.setText(list.get(position).getContent());
		return convertView;
	}

	private class Holder {
		public TextView tv_title;
		public TextView tv_content;
	}

	public void setdata(List<ModelString> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
}

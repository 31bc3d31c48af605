/*
 * Binds CString items to check box rows and writes each tick back into its item. Reading
 * isIsselected across the list therefore gives the chosen specialities.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sollavan.bandle.R;

import java.util.List;

/**
 * Speciality picker rows: a check box per speciality; ticking it marks the CString selected.
 */
public class ZuanchangAdapter extends BaseAdapter {
	private List<CString> list;
	private Context context;

	public ZuanchangAdapter(List<CString> list, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_zuancang, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.cb.setText(list.get(position).getStr());
		// The box is set from the item before the listener is attached. setChecked does not fire a
		// click listener, so binding never writes back to the item.
		holder.cb.setChecked(list.get(position).isIsselected());
		// A fresh listener is attached on every bind, so a recycled box writes to the item at its
		// current position and not to the one it first showed.
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.get(position).setIsselected(holder.cb.isChecked());
			}
		});
		return convertView;
	}

	class Holder {
		public CheckBox cb;
	}
}

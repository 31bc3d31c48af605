/*
 * Binds ZhiChengString items to rows of R.layout.item_zhicheng, showing each item's text and
 * highlighting it when its isred flag is set. The adapter only reads the flags; whoever changes
 * them must refresh the list.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.ZhiChengString;

import java.util.List;

/**
 * Title picker rows: the title text, red with a tick when it is the chosen one.
 */
public class ZhichengAdapter extends BaseAdapter {
	private List<ZhiChengString> list;
	private Context context;

	public ZhichengAdapter(List<ZhiChengString> list, Context context) {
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
					R.layout.item_zhicheng, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_zhiceng);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_zhiceng);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv.setText(list.get(position).getStr());
		// Both branches set the colour and the tick visibility because views are recycled. Without
		// the else, a reused row would keep the red text and tick of an earlier item.
		if (list.get(position).isIsred()) {
			holder.tv.setTextColor(context.getResources().getColor(R.color.hong));
			holder.iv.setVisibility(View.VISIBLE);
		} else {
			holder.tv.setTextColor(context.getResources().getColor(R.color.main_tv));
			// INVISIBLE keeps the tick's space, so the text stays aligned in every row.
			holder.iv.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class Holder {
		public TextView tv;
		public ImageView iv;
	}
}

/*
 * Binds a list of Ordera records to rows showing dates, order number, factory name, status and a
 * nested ListView of OrderDetail entries backed by YaweiAdapter. Rows are recycled through a
 * Holder stored as the view tag. An order with more than one detail starts collapsed to its first
 * detail, and the tv_more link switches between that one-entry list and the full list.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class JGJAdapter extends BaseAdapter {
	private List<Ordera> list;
	private Context context;

	public JGJAdapter(List<Ordera> list, Context context) {
		super();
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
		// Child views are looked up only when a row is inflated. Recycled rows reuse the cached
		// Holder, so every field below must be reset for the new position.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_jiagongjiani, null);
			holder.tv_huanze = (TextView) convertView
					.findViewById(R.id.tv_nameinfor);
			holder.tv_dingdanhao = (TextView) convertView
					.findViewById(R.id.tv_dingdanhaoinfor);
			holder.tv_cujian = (TextView) convertView
					.findViewById(R.id.tv_chujianinfor);
			holder.tv_jinjian = (TextView) convertView
					.findViewById(R.id.tv_jinjianinfor);
			holder.tv_gongcang = (TextView) convertView
					.findViewById(R.id.tv_jiagongchanginfor);
			holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_dingdanzuangtaiinfor);
			holder.lv = (ListView) convertView.findViewById(R.id.lv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The in-date value is divided by 1000 before TimeUtil.tranforDate formats it, for example
		// 1,430,000,000,000 becomes 1,430,000,000. The out-date below goes through the same step.
		holder.tv_jinjian.setText(TimeUtil.tranforDate(list.get(position)
				.getIndate() / 1000));
		// Only state 1 shows an out-date. Any other value shows "----" in its place.
		if (list.get(position).getState() == 1) {
			holder.tv_status.setText("已出件");
			holder.tv_cujian.setText(TimeUtil.tranforDate(list.get(position)
					.getOutdate() / 1000));
		} else {
			holder.tv_cujian.setText("----");
			holder.tv_status.setText("未出件");
		}
		holder.tv_dingdanhao.setText(list.get(position).getOrderno());
		holder.tv_gongcang.setText(list.get(position).getName());
		holder.tv_huanze.setText(list.get(position).getPname());
		// Collapsed form: details is a new one-element list holding only the first detail, so the
		// nested list starts with a single row.
		if (list.get(position).getOderDetails().size() > 1) {
			final List<OrderDetail> details = new ArrayList<>();
			details.add(list.get(position).getOderDetails().get(0));
			final YaweiAdapter adapter = new YaweiAdapter(details, context);
			holder.lv.setAdapter(adapter);
			holder.tv_more.setVisibility(View.VISIBLE);
			holder.tv_more.setText("查看所有项目");
			// A new listener is set on every bind, so the captured position and details always
			// belong to the order now shown in this row.
			holder.tv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A count above one means the full list is showing, so this collapses it back
					// to details. Otherwise it expands to all of the order's details and changes
					// the link text.
					if (adapter.getCount() > 1) {
						holder.tv_more.setText("查看所有项目");
						adapter.setdata(details);
					} else {
						holder.tv_more.setText("收起");
						adapter.setdata(list.get(position).getOderDetails());
					}

				}
			});
		} else {
			// With one detail or none, the whole list is shown and the toggle link is hidden.
			YaweiAdapter adapter = new YaweiAdapter(
					list.get(position).getOderDetails(), context);
			holder.lv.setAdapter(adapter);
			holder.tv_more.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Swaps in the given list reference and redraws every row.
	 */
	public void setdata(List<Ordera> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class Holder {
		public TextView tv_huanze;
		public TextView tv_dingdanhao;
		public TextView tv_jinjian;
		public TextView tv_cujian;
		public TextView tv_gongcang;
		public TextView tv_status;
		public TextView tv_more;

		public ListView lv;

	}
}

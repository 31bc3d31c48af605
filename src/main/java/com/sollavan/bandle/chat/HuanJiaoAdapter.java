package com.sollavan.bandle.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavan.bandle.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Article rows: picture, title and description.
 */
public class HuanJiaoAdapter extends BaseAdapter {
	private List<Huanjiao> list;
	private Context context;
	private DisplayImageOptions options;

	public HuanJiaoAdapter(List<Huanjiao> list, Context context) {
		this.list = list;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.showImageOnLoading(R.drawable.loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
					R.layout.item_huanjiao, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_content.setText(list.get(position).getDescription());
		ImageLoader.getInstance().displayImage(list.get(position).getImageURL(),
				holder.iv_pic, options);
		return convertView;
	}

	private class Holder {
		public ImageView iv_pic;
		public TextView tv_title;
		public TextView tv_content;
	}

	public void setdata(List<Huanjiao> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
}

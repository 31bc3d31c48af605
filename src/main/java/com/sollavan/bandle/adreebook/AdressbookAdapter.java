package com.sollavan.bandle.adreebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
 * Patient rows: photo and the note name, or the patient's own name when there is none.
 */
public class AdressbookAdapter extends BaseAdapter {
	private List<SSUser> list;
	private Context context;
	private DisplayImageOptions options;

	public AdressbookAdapter(List<SSUser> list, Context context) {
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
					R.layout.item_adressbook, null);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_headpic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(list.get(position).getNoteName())) {
			holder.tv_name.setText(list.get(position).getNoteName());
		} else {
			holder.tv_name.setText(list.get(position).getUser().getName());
		}
		ImageLoader.getInstance().displayImage(list.get(position).getUser().getIcon(),
				holder.iv_photo, options);
		return convertView;
	}

	private class Holder {
		public ImageView iv_photo;
		public TextView tv_name;
	}

	public void setdata(List<SSUser> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
}

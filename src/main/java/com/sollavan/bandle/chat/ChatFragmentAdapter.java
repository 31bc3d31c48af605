/*
 * Binds a list of ChatHistroy conversation entries to list rows, one row per entry, showing a
 * display name, an unread badge on the avatar, a one-line preview of the last message and its
 * formatted time. The constructor fixes the image-loading options once. getView recycles rows
 * through a Holder kept in the view tag. setdata swaps the backing list and asks the list to
 * redraw.
 */
package com.sollavan.bandle.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.TimeUtil;
import com.sollavan.bandle.utilandviews.TipImagview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChatFragmentAdapter extends BaseAdapter{
    private List<ChatHistroy> list;
    private Context context;
    /**
     * Shared by every row: the loading drawable stands in for empty, failed and in-progress avatar
     * loads, and images are cached in memory and on disk, subsampled and decoded as RGB_565.
     */
    private DisplayImageOptions options;
    public ChatFragmentAdapter(List<ChatHistroy> list,Context context){
        this.list = list;
        this.context= context;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .showImageOnLoading(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself (boxed), not the ChatHistroy at that index.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the child views only for a fresh row; a recycled row reuses the
        // Holder stored in its tag.
        if(convertView ==null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chatframent,null);
            holder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_photo=(TipImagview) convertView.findViewById(R.id.iv_headpic);
            holder.tv_cotent =(TextView) convertView.findViewById(R.id.tv_near_mesage);
            holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // A non-empty PsName wins; an empty or null one falls back to NickName.
        if(!TextUtils.isEmpty(list.get(position).getPsName())){
            holder.tv_name.setText(list.get(position).getPsName());
        }else{
            holder.tv_name.setText(list.get(position).getNickName());
        }
        // The unread count goes through string concatenation, so a count of 0 is still passed on
        // as "0".
        holder.iv_photo.settext(list.get(position).getUnread()+"");
        // Known media and card types get a fixed bracketed label instead of their content; any
        // other type, including null, shows the raw content.
        if("image".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[图片]");
        }else  if("voice".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[语音]");
        }else  if("video".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[视频]");
        }else  if("shortvideo".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[小视频]");
        }else  if("location".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[位置]");
        }else  if("news".equals(list.get(position).getType())){
            holder.tv_cotent.setText("[患教]");
        }else{
            holder.tv_cotent.setText(list.get(position).getContent());
        }
        holder.tv_time.setText(TimeUtil.formatChatTime(list.get(position).getDate()));
        ImageLoader.getInstance().displayImage(list.get(position).getIcon(), holder.iv_photo.getIvPhoto(), options);
        return convertView;
    }
    private class Holder{
     public  TextView tv_name;
       public TipImagview iv_photo;
         public TextView tv_cotent;
        public TextView tv_time;
    }
    public void  setdata(List<ChatHistroy> list){
        // Replaces the list reference without copying it; notifyDataSetChanged makes the list call
        // getView again for the visible rows.
        this.list = list;
        notifyDataSetChanged();
    }
}

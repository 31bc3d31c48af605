/*
 * Binds BandChatMessage entries to a chat list, inflating each row from a left or a right layout
 * according to isIsleft and filling it by message type: text, image, voice, video, short video,
 * location, a news card, or a text fallback. getItemViewType and getViewTypeCount keep the two
 * layouts in separate recycle pools, so a recycled Holder always matches its row's side. Per-row
 * click handlers open a big picture or other activities, play voice through one shared
 * MediaPlayer, or download media through a lazily made AudioUtils behind a single progress dialog.
 * setdata swaps the list and redraws.
 */
package com.sollavan.bandle.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavan.bandle.R;
import com.sollavan.bandle.adreebook.UserInforActivity;
import com.sollavan.bandle.mainpage.MainPageActivity;
import com.sollavan.bandle.utilandviews.AudioUtils;
import com.sollavan.bandle.utilandviews.ImageText;
import com.sollavan.bandle.utilandviews.ProgressDialog;
import com.sollavan.bandle.utilandviews.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChatMessageAdatper extends BaseAdapter{
    private List<BandChatMessage> list;
    private Context context;
    private DisplayImageOptions options;
    private AudioUtils audioUtils;
    private String leftpic;
    private String rightpic;
    /**
     * One player for all voice rows; playAudio creates it on demand and nulls it after stopping or
     * finishing, so at most one clip plays at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Built on the first showProgress and reused afterwards; it cannot be cancelled by back or an
     * outside touch, so only dismissProgress closes it.
     */
    private ProgressDialog mProgress;
    private View.OnClickListener clickListener;
    /**
     * msg and title only take effect on the first call, when the dialog is built; later calls just
     * show the existing dialog again with its first text.
     */
    protected void showProgress(String msg, String title){
        if(mProgress == null){
            mProgress = ProgressDialog.show(context, title, msg, false);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.show();
    }

    /**
     * Does nothing if showProgress has never been called.
     */
    protected void dismissProgress() {
        if(null != mProgress){
            mProgress.dismiss();
        }
    }
    //context 及左侧头像
    public ChatMessageAdatper(List<BandChatMessage> list, Context context, String leftpic, String rightpic, View.OnClickListener clickListener){
        this.list = list;
        this.context= context;
        this.leftpic = leftpic;
        this.rightpic = rightpic;
        this.clickListener = clickListener;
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
    public int getItemViewType(int position) {
        // Left rows are type 0 and right rows type 1; because getViewTypeCount returns 2, the list
        // only hands getView a convertView inflated for the same side.
        return list.get(position).isIsleft()?0:1;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getCount() {
        // One row per message; the list is read live, so it must not change without a
        // notifyDataSetChanged.
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself (boxed), not the BandChatMessage.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Together with areAllItemsEnabled returning false, no row acts as a clickable list item; taps
     * only reach the listeners set on child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView ==null){
            holder = new Holder();
            // Only the left layout looks up the news card views, the sending progress bar and the
            // send-failed icon; in right-side Holders those fields stay null, so they may only be
            // touched when isIsleft is true.
            if(list.get(position).isIsleft()){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_left,null);
                holder.rl_chat =(RelativeLayout) convertView.findViewById(R.id.rl_chat);
                holder.tv_cotent =(TextView) convertView.findViewById(R.id.tv_cotent);
                holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_voicetime =(TextView) convertView.findViewById(R.id.tv_voicetime);
                holder.iv_photo=(ImageView) convertView.findViewById(R.id.iv_headpic);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.iv_sendfaied =(ImageView) convertView.findViewById(R.id.iv_sendfailed);
                holder.bar =(ProgressBar) convertView.findViewById(R.id.pb_issengding);
                holder.tv_hujiaotitle =(TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_huanjiaocent=(TextView) convertView.findViewById(R.id.tv);
                holder.iv_huanjiao = (ImageView) convertView.findViewById(R.id.iv);
                holder.rl_huanjiao =(RelativeLayout)convertView.findViewById(R.id.rl_huanjiao);
                // Avatar listeners are set once at inflation and not rebound on recycle; the left
                // one opens MainPageActivity with no extras.
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,MainPageActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_right,null);
                holder.rl_chat=(RelativeLayout) convertView.findViewById(R.id.rl_chat);
                holder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime );
                holder.tv_cotent = (TextView) convertView.findViewById(R.id.tv_cotent);
                holder.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_photo=(ImageView) convertView.findViewById(R.id.iv_headpic);
                holder.iv_pic=(ImageView)convertView.findViewById(R.id.iv_pic);
                // Opens UserInforActivity and passes the message's FromUserid under the key
                // "openid".
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent(context, UserInforActivity.class);
                        intent.putExtra("openid",list.get(position).getFromUserid());
                        context.startActivity(intent);
                    }
                });
            }
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
            // Clears any voice-play handler a recycled row carries, so a text or other row does
            // not play audio when its text is tapped; the voice branch sets a new one below.
            holder.tv_cotent.setOnClickListener(null);
        }
        // Set again on every bind, so both fresh and recycled rows forward bubble taps to the
        // caller's clickListener.
        holder.rl_chat.setOnClickListener(clickListener);
        // Each type branch sets the visibility of the content text, picture and voice length, so a
        // recycled row shows only the views its type needs; left rows also hide the news card.
        if("text".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.tv_cotent.setVisibility(View.VISIBLE);
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setText(list.get(position).getContent());
        }else  if("image".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.GONE);
            // Rebound on each bind with the current position, replacing whatever handler the row
            // held for its previous message.
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,BigPic.class);
                    if(list.get(position).isIsleft()){
                        intent.putExtra("url","file://"+list.get(position).getContent());
                    }else{
                        intent.putExtra("url",list.get(position).getContent());
                    }
                    context.startActivity(intent);
                }
            });
            if(list.get(position).isIsleft()){
                ImageLoader.getInstance().displayImage("file://"+list.get(position).getContent(), holder.iv_pic, options);
            }else{
                ImageLoader.getInstance().displayImage(list.get(position).getContent(), holder.iv_pic, options);
            }
        }else  if("voice".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_voicetime.setVisibility(View.VISIBLE);
            holder.tv_cotent.setVisibility(View.VISIBLE);
            // The duration is followed by a double quote, so 12 is shown as 12".
            holder. tv_voicetime .setText(list.get(position).getDuration() + "\"");
            String spanstring ;
            // The token "pic" leads for left rows and trails for right ones, padded by five
            // spaces; ImageText.getImageString gets that string together with the voice drawable
            // to build the bubble text.
            if(list.get(position).isIsleft()){
                spanstring = "pic     ";
            }else{
                spanstring = "     pic";
            }
            SpannableStringBuilder content =   ImageText.getImageString(spanstring, "pic",
            context.getResources().getDrawable(R.drawable.icon_chat_voice));
            holder.tv_cotent.setText(content);
            // One AudioUtils is created on first need and shared by the voice, video and
            // short-video rows.
            if(audioUtils==null){
                audioUtils = new AudioUtils();
            }
            holder.tv_cotent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("text","oclik");
                    // Left voice content is played directly as a path. Right content is first
                    // fetched with getAudio, which hands back a local path in onResponse or calls
                    // onError. The progress dialog is closed on either outcome before playing or
                    // showing the error toast.
                    if (list.get(position).isIsleft()) {
                        playAudio(list.get(position).getContent());
                    } else {
                        showProgress("正在下载音频……", "");
                        audioUtils.getAudio(list.get(position).getContent(), new AudioUtils.OnResponseListener() {
                            @Override
                            public void onResponse(String audioPath) {
                                Log.e("text","ispppppppppppp");
                                dismissProgress();
                                playAudio(audioPath);
                            }
                            @Override
                            public void onError() {
                                dismissProgress();
                                Toast.makeText(context, "下载语音出错！", Toast.LENGTH_LONG).show();
                            }
                        }, context);
                    }
                }
            });
        }else if("video".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.GONE);
            // A fixed video icon replaces any picture a recycled row showed; no thumbnail is
            // loaded.
            holder.iv_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video));
            if(audioUtils==null){
                audioUtils = new AudioUtils();
            }
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right-side videos are fetched through getAudio and the local path is opened.
                    // Left-side content is the sent file's path, opened as a file URI. Both cases
                    // hand "video/mp4" to whatever handles ACTION_VIEW.
                    if (!list.get(position).isIsleft()) {
                        showProgress("正在下载视频，请稍后……", "");
                        audioUtils.getAudio(list.get(position).getContent(), new AudioUtils.OnResponseListener() {
                            @Override
                            public void onResponse(String videoPath) {
                                dismissProgress();
                                Uri uri = Uri.fromFile(new File(videoPath));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Log.e("RG", uri.toString());
                                String mimeType = "video/mp4";
                                intent.setDataAndType(uri, mimeType);
                                context.startActivity(intent);
                            }
                            @Override
                            public void onError() {
                                dismissProgress();
                                Toast.makeText(context, "下载视频出错！", Toast.LENGTH_LONG).show();
                            }
                        }, context);
                    } else {
                        Uri uri = Uri.fromFile(new File(list.get(position).getContent()));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.e("RG", uri.toString());
                        String mimeType = "video/mp4";
                        intent.setDataAndType(uri, mimeType);
                        context.startActivity(intent);
                    }
                }
            });
        }else  if("shortvideo".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.GONE);
            holder.iv_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_video));
            if(audioUtils==null){
                audioUtils = new AudioUtils();
            }
            // Same handling as the video branch: right-side content is downloaded through getAudio
            // and the local path is opened as video/mp4, while left-side content is opened
            // directly as a file URI.
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!list.get(position).isIsleft()) {
                        showProgress("正在下载视频，请稍后……", "");
                        audioUtils.getAudio(list.get(position).getContent(), new AudioUtils.OnResponseListener() {
                            @Override
                            public void onResponse(String videoPath) {
                                dismissProgress();
                                Uri uri = Uri.fromFile(new File(videoPath));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Log.e("RG", uri.toString());
                                String mimeType = "video/mp4";
                                intent.setDataAndType(uri, mimeType);
                                context.startActivity(intent);
                            }
                            @Override
                            public void onError() {
                                dismissProgress();
                                Toast.makeText(context, "下载视频出错！", Toast.LENGTH_LONG).show();
                            }
                        }, context);
                    } else {
                        Uri uri = Uri.fromFile(new File(list.get(position).getContent()));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.e("RG", uri.toString());
                        String mimeType = "video/mp4";
                        intent.setDataAndType(uri, mimeType);
                        context.startActivity(intent);
                    }
                }
            });
        } else  if("location".equals(list.get(position).getType())){
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.GONE);
            // Every location row shows the same fixed image and opens it full size; the message
            // content is not used.
            ImageLoader.getInstance().displayImage("http://cdn.example/location.png", holder.iv_pic, options);
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,BigPic.class);
                    intent.putExtra("url","http://cdn.example/location.png");
                    context.startActivity(intent);
                }
            });
        } else  if("news".equals(list.get(position).getType())){
            // News rows hide the other content views and show the card, filling its title,
            // description and image from the message's Huanjiao fields.
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.GONE);
            holder.iv_pic.setVisibility(View.GONE);
            holder.rl_huanjiao.setVisibility(View.VISIBLE);
            holder.tv_hujiaotitle.setText(list.get(position).getHuanjiaotitle());
            holder.tv_huanjiaocent.setText(list.get(position).getHuanjiaocent());
            ImageLoader.getInstance().displayImage(list.get(position).getHuanjiaourl(), holder.iv_huanjiao, options);
            holder.rl_huanjiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a ChatActivity, since it is cast to start the detail
                    // screen for a result with request code 50; the open URL is sent under both
                    // "openURL" and "url".
                    Intent intent = new Intent(context,HuanjiaoDetailActivity.class);
                    intent.putExtra("title", list.get(position).getHuanjiaotitle());
                    intent.putExtra("description", list.get(position).getHuanjiaocent());
                    intent.putExtra("imageURL", list.get(position).getHuanjiaourl());
                    intent.putExtra("kbid", list.get(position).getHuanjiaoid());
                    intent.putExtra("openURL", list.get(position).getHuanjiaoopenurl());
                    intent.putExtra("url", list.get(position).getHuanjiaoopenurl());
                    ((ChatActivity)context).startActivityForResult(intent, 50);
                }
            });
        }else{
            // Any other type, including null, is rendered like "text" from the raw content.
            if(list.get(position).isIsleft()){
                holder.rl_huanjiao.setVisibility(View.GONE);
            }
            holder.tv_voicetime.setVisibility(View.GONE);
            holder.tv_cotent.setVisibility(View.VISIBLE);
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_cotent.setText(list.get(position).getContent());
        }
        // The time is shown only for messages flagged isShowDate; otherwise it is hidden so a
        // recycled row does not keep an old time.
        if(list.get(position).isShowDate()){
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(TimeUtil.formatChatTime(list.get(position).getDate()));
        }else{
            holder.tv_time.setVisibility(View.GONE);
        }
        // Left rows load leftpic and reflect send state: the progress bar shows while isIssending,
        // and the failed icon shows whenever isIssucced is false. Right rows only load rightpic.
        if(list.get(position).isIsleft()){
            ImageLoader.getInstance().displayImage(leftpic, holder.iv_photo, options);
            if(list.get(position).isIssending()){
                holder.bar.setVisibility(View.VISIBLE);
            }else{
                holder.bar.setVisibility(View.GONE);
            }
            if(list.get(position).isIssucced()){
                holder.iv_sendfaied.setVisibility(View.GONE);
            }else{
                holder.iv_sendfaied.setVisibility(View.VISIBLE);
            }
        }else{
            ImageLoader.getInstance().displayImage(rightpic, holder.iv_photo, options);
        }
        return convertView;
    }
    private class Holder{
        public ImageView iv_huanjiao;
        public TextView tv_hujiaotitle;
        public TextView tv_huanjiaocent;
        public RelativeLayout rl_huanjiao;
        public TextView tv_time;
        public ImageView iv_photo;
        public TextView tv_cotent;
        public TextView tv_voicetime;
        public ImageView iv_pic;
        public ImageView iv_sendfaied;
        public ProgressBar bar;
        public RelativeLayout rl_chat;
    }
    public void  setdata(List<BandChatMessage> list){
        // Replaces the list reference without copying it; notifyDataSetChanged makes the list
        // rebind its visible rows.
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Works as a toggle. If any clip is playing, the call stops and releases it and returns
     * without playing path. Otherwise the player is reset, loaded synchronously with prepare and
     * started.
     */
    private  void playAudio(String path){
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
            // Releasing and then nulling makes the next call build a new player, because a
            // released MediaPlayer cannot be reused.
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e("text", "isstop");
        }else{
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // getDuration is in milliseconds, so 4500 becomes 4 after integer division; the
                // value is only logged.
                int time = mediaPlayer.getDuration() / 1000;
                Log.e("text", "time:" + time);
                mediaPlayer.start();
                // When a clip ends on its own, the player is released and cleared the same way, so
                // the next tap starts a fresh one.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Log.e("text", "isover");
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(context, "数据已损坏", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

}

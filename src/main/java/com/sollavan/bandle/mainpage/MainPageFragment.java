/*
 * Shows a doctor profile page and sends taps on its rows to other screens. On creation it first
 * draws a JSON copy of the profile cached in the local database under the id from
 * ShareprefessUtill.getCickid. It then asks the server for a fresh copy. A reply that differs from
 * the shown one is written back to that cache and parsed into doctorDTO and doctor. Both paths
 * post message 200 to handler, which fills the name-and-sex text and the photo. Edits to sex and
 * icon are posted to the server and followed by another fetch.
 */
package com.sollavan.bandle.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseFragment;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.chat.HuanjiaoSoucangActivity;
import com.sollavan.bandle.utilandviews.RecordingDialog;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class MainPageFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Kept after the first onCreateView, so later calls reuse the inflated layout and its Holder
	 * instead of inflating again.
	 */
	private View view;
	private Holder holder;
	private Intent intent;
	private RecordingDialog dialog3;
	private DisplayImageOptions options;
	private DatabaseHelper databaseHelper;
	/**
	 * Null until setdb or getDoctorInfor parses a profile; handleMessage reads it only after it
	 * was checked non-null.
	 */
	private SDoctor doctor;
	/**
	 * onClick checks this field to refuse edits and the QR screen until a profile has arrived.
	 */
	private DoctorDTO doctorDTO;
	/**
	 * The last profile JSON shown, from cache or server; getDoctorInfor compares a reply against
	 * it to skip rewriting and redrawing an unchanged profile.
	 */
	private String temp_page;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				// Sex code "2" shows the female label; any other value, null included, falls to
				// the male label.
				if("2".equals(doctor.getSex())){
					holder.tv_name.setText(doctor.getName()+"|"+"女");
				}else{
					holder.tv_name.setText(doctor.getName()+"|"+"男");
				}
				ImageLoader.getInstance().displayImage(doctor.getIcon(), holder.iv_photo, options);
				// The icon URL is also stored through ShareprefessUtill each time the profile is
				// drawn.
				ShareprefessUtill.setHeadimgurl(getActivity(), doctor.getIcon());
				
				break;

			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			holder=new Holder();
			view=inflater.inflate(R.layout.fragment_mainpage, null);
			holder.iv_photo=(ImageView) view.findViewById(R.id.iv_photo);
			holder.rl_day=(RelativeLayout) view.findViewById(R.id.rl_phone);
			holder.rl_code=(RelativeLayout) view.findViewById(R.id.rl_code);
			holder.rl_setting=(RelativeLayout) view.findViewById(R.id.rl_setting);
			holder.rl_click=(RelativeLayout) view.findViewById(R.id.rl_click);
			holder.tv_name=(TextView) view.findViewById(R.id.tv_nameandsex);
			holder.tv_dianjibianji=(TextView) view.findViewById(R.id.tv_dianjibiangji);
			holder.rl_jg=(RelativeLayout) view.findViewById(R.id.rl_jiagong);
			holder.rl_huanjiao=(RelativeLayout) view.findViewById(R.id.rl_huanjiao);
			holder.tv_dianjibianji.setOnClickListener(this);
			holder.tv_name.setOnClickListener(this);
			holder.rl_huanjiao.setOnClickListener(this);
			holder.iv_photo.setOnClickListener(this);
			holder.rl_jg.setOnClickListener(this);
			holder.rl_code.setOnClickListener(this);
			holder.rl_setting.setOnClickListener(this);
			holder.rl_day.setOnClickListener(this);
			holder.rl_click.setOnClickListener(this);
			// The holder is kept as the tag so the else branch can recover it when the saved view
			// is reused.
			view.setTag(holder);
		}else{
			holder=(Holder) view.getTag();
		}
		// Missing, loading and failed images all show the loading drawable. RGB_565 and
		// IN_SAMPLE_INT keep decoded bitmaps small. The memory and disk caches enabled here are
		// why posticon must evict the old icon URL.
		options=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loading) // resource or drawable
		.showImageOnFail(R.drawable.loading) // resource or drawable
		.showImageOnLoading(R.drawable.loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		databaseHelper=new DatabaseHelper(getActivity());
		// setdb runs first so it can draw the cached profile and set temp_page before the network
		// reply is compared against it.
		setdb();
		getDoctorInfor();
		return view;
	}
	private class Holder{
		public ImageView iv_photo;
		public TextView tv_name;
		public TextView tv_dianjibianji;
		public RelativeLayout rl_day,rl_code,rl_setting,rl_click,rl_jg,rl_huanjiao;
	}
	/**
	 * 获取焦点并弹出键盘
	 */
	public static void ShowKeyboard(View v) {
		// SHOW_FORCED asks the input method to open even when the user did not explicitly request
		// it.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 接受软键盘输入的焦点
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nameandsex:
		case R.id.tv_dianjibiangji:
		case R.id.iv_photo:
			// doctorDTO stays null until the cache or the server has delivered a profile, so the
			// edit screen is refused with a wait message.
			if(doctorDTO==null){
				Toast.makeText(getActivity(), "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				return;
			}
			intent=new Intent(getActivity(),DoctorActivity.class);
			// DoctorActivity receives the whole profile as a fastjson string under the key "json".
			intent.putExtra("json", JSON.toJSONString(doctorDTO));
			// The request is started on this fragment, so its result comes back to onActivityResult
			// below whichever activity hosts the page. rl_click starts its code 11 on the activity.
			startActivityForResult(intent, 11);
			break;
		case R.id.iv_sex:
			if(doctorDTO==null){
				Toast.makeText(getActivity(), "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				return;
			}
			// 点击修改性别
			if (dialog3 == null) {
				dialog3 = new RecordingDialog(getActivity(), 4, null, null,
						new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,int checkedId) {
								int radioButtonId = group.getCheckedRadioButtonId();
								RadioButton rb = (RadioButton) dialog3.
										findViewById(radioButtonId);
								 dialog3.dismiss();
								 // The chosen button's label is mapped back to a code: "男" gives
								 // "1", anything else gives "2", the same codes handleMessage
								 // reads.
								 if("男".equals(rb.getText())){
									 doctor.setSex("1");
								 }else{
									 doctor.setSex("2"); 
								 }
							        // The whole doctorDTO is serialized and posted; the page
							        // redraws only when the refresh in updateinfor returns a
							        // changed profile.
							        updateinfor(JSON.toJSONString(doctorDTO));
									Log.e("text", "您的性别是："+rb.getText());
							}
						},doctor.getSex(),null,null);
			}
			dialog3.show();
			break;
		case R.id.rl_phone:// 每日提醒
			intent=new Intent(getActivity(),DayActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_code:// 生成二维码
			if(doctorDTO==null){
				Toast.makeText(getActivity(), "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				return;
			}
			// The organisation name is stored only when non-empty, so a blank name never replaces
			// what setbangding last received.
			if(!TextUtils.isEmpty(doctorDTO.getDoctor().getOrgName())){
				ShareprefessUtill.setbangding(getActivity(),doctorDTO.getDoctor().getOrgName());
			}
			intent=new Intent(getActivity(),CodeActivity.class);
			// CodeActivity gets the QR image URL plus the name, icon and level to show with it.
			intent.putExtra("qrcodeImgAddress", doctor.getQrCodeUrl());
			
			intent.putExtra("name", doctor.getName());
			intent.putExtra("icon", doctor.getIcon());
			intent.putExtra("level", doctor.getLevel());
			getActivity().startActivity(intent);
			break;
		case R.id.rl_click:
			intent=new Intent(getActivity(),ClickActivity.class);
			getActivity().startActivityForResult(intent, 11);
			break;
		case R.id.rl_huanjiao:// 患教收藏
			intent=new Intent(getActivity(),HuanjiaoSoucangActivity.class);
			intent.putExtra("isfrommainpage", true);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_jiagong:
			intent=new Intent(getActivity(),JGQActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_setting:// 设置
			intent=new Intent(getActivity(),SettingActivity.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Reads the cached row whose id matches getCickid; when there is none, nothing is drawn and
	 * the page waits for getDoctorInfor.
	 */
	private void setdb(){
		DBmpage mpage=new DBmpage();
		mpage.setMpageid(ShareprefessUtill.getCickid(getActivity()));
		try {
			mpage=databaseHelper.getmpage().queryForSameId(mpage);
			if(mpage!=null){
				temp_page=mpage.getJson();
				// Cached JSON is parsed the same way as a server reply, so both sources fill
				// doctorDTO and doctor alike.
				doctorDTO=JSON.parseObject(temp_page,DoctorDTO.class);
				doctor=doctorDTO.getDoctor();
				if(doctor!=null){
					handler.sendEmptyMessage(200);
				}
			}
		} catch (SQLException e) {
			// A database error is only printed; the page then relies on the network fetch alone.
			e.printStackTrace();
		}
	}
	/**
	 * 获取医生信息
	 */
	public void getDoctorInfor() {
		Map<String,String> map=new HashMap<String, String>();
		map.put("id", ShareprefessUtill.getCickid(getActivity()));
		HttpHelper.post(getActivity(), map, "203.0.113.28/app/showDoctorDetail.do",
				new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String result) {
						Log.e("text", "ddd:"+result);
						// dismissProgress runs on both outcomes, which is what closes the progress
						// that posticon opened before chaining here.
						dismissProgress();
						// An empty reply, or one identical to temp_page, returns early and leaves
						// the cache and the screen as they are.
						if (result.equals(temp_page) ||
								TextUtils.isEmpty(result)) {
							return;
						}
						try {
							
							DBmpage mpage=new DBmpage();
							mpage.setMpageid(ShareprefessUtill.getCickid(getActivity()));
							mpage.setJson(result);
							// The reply is cached before parsing, keyed by the same id setdb
							// reads, so the next creation starts from it.
							databaseHelper.getmpage().createOrUpdate(mpage);
							
							temp_page = result;
							doctorDTO=JSON.parseObject(result,DoctorDTO.class);
							doctor=doctorDTO.getDoctor();
							if(doctor!=null){
								handler.sendEmptyMessage(200);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(String error) {
						dismissProgress();
						Log.i("text", error);
					}
				});
	}
	
	/**
	 * 上传医生头像
	 */
	public void posticon(File file) {
		showProgress("", "");
		Map<String,String> map=new HashMap<String, String>();
		// The current profile JSON is sent along with the image file to the same update endpoint
		// that updateinfor uses.
		map.put("doctorDtoJson", JSON.toJSONString(doctorDTO));
		HttpHelper.postFile(getActivity(), "203.0.113.28/app/updateDoctorDetail.do",
				file, map, new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String result) {
						Log.i("text", "icon sc:" + result);
						// The old icon URL is evicted from both caches. If the server keeps the
						// same URL for the new image, ImageLoader then downloads it again instead
						// of showing the cached bitmap. MemoryCacheUtils also drops the keys
						// derived from that URL.
						ImageLoader.getInstance().getMemoryCache().remove(doctor.getIcon());
						MemoryCacheUtils.removeFromCache(doctor.getIcon(), 
								ImageLoader.getInstance().getMemoryCache());
						DiskCacheUtils.removeFromCache(doctor.getIcon(), 
								ImageLoader.getInstance().getDiskCache());
						// The progress opened above stays up until this refresh calls
						// dismissProgress.
						getDoctorInfor();
					}

					@Override
					public void onError(String error) {
						dismissProgress();
						Toast.makeText(getActivity(), "修改失败！", Toast.LENGTH_LONG).show();
						Log.i("text", "icon:" + error);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile screen opened from this page: show what was edited there.
		if (requestCode == 11) {
			getDoctorInfor();
		}
	}
	
	@Override
	public void onDestroy() {
		dismissProgress();
		((BandleAplication)getActivity().getApplication()).chacelNet();
		// Dropping pending 200 messages keeps handleMessage from touching views after the fragment
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		databaseHelper.close();
		super.onDestroy();
	}
	/**
	 * 修改信息
	 */
public void updateinfor(String doctorDtoJson) {
		
		showProgress("", "");
		Map<String,String> map=new HashMap<String, String>();
		map.put("doctorDtoJson", doctorDtoJson);
		Log.e("text", "ll:"+doctorDtoJson);
		// On success the page refreshes from the server rather than from the locally edited
		// object.
		HttpHelper.post(getActivity(), map, "203.0.113.28/app/updateDoctorDetail.do",
				new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String result) {
						Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_LONG).show();
						dismissProgress();
						getDoctorInfor();
						Log.e("text", result+"kkkkkk");
					}
					@Override
					public void onError(String error) {
						dismissProgress();
						Toast.makeText(getActivity(), "修改失败！", Toast.LENGTH_LONG).show();
						Log.i("text", error);
					}
				});
	}
}

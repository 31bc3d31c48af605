/*
 * Shows a doctor's profile and lets the user edit name, sex, title, specialities, address,
 * hospital and photo; the profile starts as a DoctorDTO parsed from the "json" extra of the
 * launching intent. Each row opens a dialog that is created on first tap and then reused. Text
 * edits go to Diglog_editext, while sex and speciality choices are written into the shared
 * doctorDTO and posted by updateinfor. A photo goes through the gallery or camera, an optional
 * crop, and then posticon. Each successful save calls getDoctorInfor, which replaces doctorDTO and
 * doctor and sends message 200 so the handler redraws the fields.
 */
package com.sollavan.bandle.mainpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.BottomMenu;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.Diglog_editext;
import com.sollavan.bandle.utilandviews.FileUtils;
import com.sollavan.bandle.utilandviews.RecordingDialog;
import com.sollavan.bandle.utilandviews.RoundImageView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout rl_name;
	private RelativeLayout rl_zuanchang;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_zhiceng;
	private RelativeLayout rl_adress;
	private RelativeLayout rl_hospital;
	private RelativeLayout rl_photo;
	private RoundImageView iv_photo;
	private BandleTitleView view_title;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_phone;
	private TextView tv_zhicheng;
	private TextView tv_hospital;
	private TextView tv_zuancang;
	/**
	 * Fixed temp-file URI set in init; camera capture and crop both write here, and the request-2
	 * and request-4 branches read the image back from its path.
	 */
	private Uri mImageUri;
	private DisplayImageOptions options;
	/**
	 * Null until init finds a non-empty "json" extra; the edit rows check it before opening any
	 * dialog.
	 */
	private DoctorDTO doctorDTO;
	/**
	 * The doctor inside doctorDTO, reassigned together with it in init and getDoctorInfor, so
	 * edits such as setSex land in the object that gets serialized.
	 */
	private SDoctor doctor;
	private RecordingDialog dialog1;
	private RecordingDialog dialog2;
	private RecordingDialog dialog3;
	private ZuanchangAdapter adapter2;
	/**
	 * One entry per name in R.array.zuanchang; position i corresponds to speciality id i+1.
	 */
	private List<CString> list2 = new ArrayList<CString>();
	private Diglog_editext diglog_editext1, diglog_editext2, diglog_editext3;
	private String filename;
	private File file;
	private Dialg_exit dialg_exit;
	private Dialg_exit dialg_exit2;
	/**
	 * Latest gallery result; the cached crop prompt reads this field rather than a captured local,
	 * so each new pick is the one used.
	 */
	private Intent initent_data;
	private String json;
	/**
	 * Created during construction on the main thread, so message 200 from getDoctorInfor's
	 * callback applies the refreshed doctor to the views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				if ("2".equals(doctor.getSex())) {
					tv_sex.setText("女");
				} else {
					tv_sex.setText("男");
				}
				ImageLoader.getInstance().displayImage(doctor.getIcon(),
						iv_photo, options);
				if (!TextUtils.isEmpty(doctor.getOrgName())) {
					tv_hospital.setText(doctor.getOrgName());
				}
				tv_name.setText(doctor.getName());
				if (!TextUtils.isEmpty(doctor.getAddress())) {
					tv_phone.setText(doctor.getAddress());
				}
				if (!TextUtils.isEmpty(doctor.getLevel())) {
					// Level is parsed as an index into R.array.zhicheng; for example, level "2"
					// shows strs[2].
					String[] strs = getResources().getStringArray(
							R.array.zhicheng);
					tv_zhicheng.setText(strs[Integer.parseInt(doctor.getLevel())]);
				}
				if (doctorDTO.getSpeciality() != null
						&& !doctorDTO.getSpeciality().isEmpty()) {
					// Each speciality name is followed by two spaces; for example, names A and B
					// give "A  B  ".
					String text = "";
					for (int i = 0; i < doctorDTO.getSpeciality().size(); i++) {
						text += doctorDTO.getSpeciality().get(i).getName()
								+ "  ";
					}
					tv_zuancang.setText(text);
				} else {
					// Cleared here, unlike init, so removing every speciality blanks the row after
					// a refresh.
					tv_zuancang.setText("");
				}
				break;
			default:
				break;
			}
		}
	};
	private BottomMenu bottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor);
		init();
	}

	/**
	 * Uploads the image file together with the current DTO JSON to the same update endpoint that
	 * updateinfor uses. The progress shown here is dismissed by getDoctorInfor after a success, or
	 * by onError below.
	 */
	public void posticon(File file) {
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorDtoJson", JSON.toJSONString(doctorDTO));
		HttpHelper.postFile(this, "203.0.113.10/app/updateDoctorDetail.do",
				file, map, new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						Log.i("text", "icon sc:" + response);
						// Evicting the bitmap cached for the current icon URL from memory and disk
						// makes the next displayImage for that URL load from the network instead
						// of the cache.
						ImageLoader.getInstance().getMemoryCache()
								.remove(doctor.getIcon());
						MemoryCacheUtils.removeFromCache(doctor.getIcon(),
								ImageLoader.getInstance().getMemoryCache());
						DiskCacheUtils.removeFromCache(doctor.getIcon(),
								ImageLoader.getInstance().getDiskCache());
						getDoctorInfor();
					}

					@Override
					public void onError(String error) {
						dismissProgress();
						Toast.makeText(mContext, "修改失败！", Toast.LENGTH_LONG).show();
						Log.i("text", "icon:" + error);
					}
				});
	}

	/**
	 * Request 3 is a gallery pick, 4 a camera capture into mImageUri, and 2 a crop whose output
	 * also lands in mImageUri. After 3 and 4 the user is asked whether to crop: yes sends the
	 * image through request 2, and no uploads it directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("text", "main" + requestCode);

		// Cancelled pickers, cameras and crops are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				initent_data = data;
				// 是否裁剪

				if (dialg_exit2 == null) {
					// Built once and reused; the confirm button crops to 1024x1024, and that
					// result returns as request 2.
					dialg_exit2 = new Dialg_exit(mContext, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialg_exit2.dismiss();
									cropImageUri(initent_data.getData(), 1024,
											1024, 2);

								}
							}, "您需要裁剪吗？", new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialg_exit2.dismiss();
									Uri originalUri = initent_data.getData();
									// 拿到文件的地址
									String[] proj = { MediaStore.Images.Media.DATA };
									Cursor cursor = managedQuery(originalUri,
											proj, null, null, null);
									int column_index = cursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									cursor.moveToFirst();
									String path = cursor
											.getString(column_index);
									Log.e("text", "path:" + path);
									file = new File(path);

									Log.e("text",
											"filelength:" + file.length() / 1024);
									// 2 * 1024 * 1024 = 2,097,152 bytes; a file at least this
									// large is re-encoded into a new JPEG under "tep/", named by
									// the current millisecond time, before upload.
									if (file.length() >= 2 * 1024 * 1024) {
										Toast.makeText(mContext, "图片太大,正在压缩",
												Toast.LENGTH_LONG).show();
										file = FileUtils
												.compressImage(
														"tep/"
																+ new Date()
																		.getTime()
																+ ".jpg",
														BitmapFactory
																.decodeFile(file
																		.getPath()),
														mContext);
									}

									posticon(file);

								}
							});
				}
				dialg_exit2.show();

			}

			// The crop wrote to mImageUri, so the file comes from that path rather than from data.
			if (requestCode == 2) {
				// 上传file
				Log.e("text", mImageUri.getPath() + "oooooo");
				file = new File(mImageUri.getPath());
				Log.e("text", mImageUri.getPath() + "");
				posticon(file);
			}
			if (requestCode == 4) {
				// The camera output is already at mImageUri, so both choices work from that file.
				if (dialg_exit == null) {
					dialg_exit = new Dialg_exit(mContext, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialg_exit.dismiss();
									cropImageUri(mImageUri, 1024, 1024, 2);
								}
							}, "您需要裁剪吗？", new OnClickListener() {
								@Override
								public void onClick(View v) {

									dialg_exit.dismiss();

									file = new File(mImageUri.getPath());
									if (file.length() >= 2 * 1024 * 1024) {
										Toast.makeText(mContext, "图片太大,正在压缩",
												Toast.LENGTH_LONG).show();
										file = FileUtils
												.compressImage(
														"tep/"
																+ new Date()
																		.getTime()
																+ ".jpg",
														BitmapFactory
																.decodeFile(file
																		.getPath()),
														mContext);
									}
									posticon(file);

								}
							});
				}
				dialg_exit.show();
			}
		}
	}

	private void init() {
		// The same temp path is used every time, so each capture or crop overwrites the previous
		// image.
		filename = "temp/imageicon.jpg";
		mImageUri = FileUtils.getTempFileUri(filename, mContext);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.showImageOnLoading(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		tv_name = (TextView) findViewById(R.id.tv_nameinfo);
		tv_sex = (TextView) findViewById(R.id.tv_sexinfo);
		tv_phone = (TextView) findViewById(R.id.tv_phoneinfo);
		tv_zhicheng = (TextView) findViewById(R.id.tv_zhichenginfo);
		tv_zuancang = (TextView) findViewById(R.id.tv_zuanchanginfo);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rl_zuanchang = (RelativeLayout) findViewById(R.id.rl_zuanchang);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		rl_adress = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_zhiceng = (RelativeLayout) findViewById(R.id.rl_zhiceng);
		tv_hospital = (TextView) findViewById(R.id.tv_hospitalinfo);
		rl_hospital = (RelativeLayout) findViewById(R.id.rl_hospital);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		iv_photo = (RoundImageView) findViewById(R.id.iv_photoinfo);
		// Initial data comes only from the launching intent; the server copy is fetched after a
		// save.
		json = getIntent().getStringExtra("json");
		if(!TextUtils.isEmpty(json)){
			doctorDTO = JSON.parseObject(json,DoctorDTO.class);
			doctor = doctorDTO.getDoctor();
		}

		rl_sex.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		rl_adress.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_zhiceng.setOnClickListener(this);
		rl_zuanchang.setOnClickListener(this);
		rl_hospital.setOnClickListener(this);
		tv_name.setText(doctor.getName());
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(doctor.getIcon(), iv_photo, options);
		if (!TextUtils.isEmpty(doctor.getAddress())) {
			tv_phone.setText(doctor.getAddress());
		}
		if ("2".equals(doctor.getSex())) {
			tv_sex.setText("女");
		} else {
			tv_sex.setText("男");
		}
		if (!TextUtils.isEmpty(doctor.getLevel())) {
			String[] strs = getResources().getStringArray(R.array.zhicheng);
			tv_zhicheng.setText(strs[Integer.parseInt(doctor.getLevel())]);
		}
		if (!TextUtils.isEmpty(doctor.getOrgName())) {
			tv_hospital.setText(doctor.getOrgName());
		}
		// Same space-joined formatting as the handler.
		if (doctorDTO.getSpeciality() != null
				&& !doctorDTO.getSpeciality().isEmpty()) {
			String text = "";
			for (int i = 0; i < doctorDTO.getSpeciality().size(); i++) {
				text += doctorDTO.getSpeciality().get(i).getName() + "  ";
			}
			tv_zuancang.setText(text);
		}
	}

	@SuppressLint({ "SdCardPath", "InlinedApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_photo:
			// The menu is built on first use; its first button opens the gallery (request 3) and
			// its second the camera (request 4).
			if (bottomMenu == null) {
				bottomMenu = new BottomMenu(mContext);
				bottomMenu.addButton("相册", new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomMenu.dismiss();
						startcamer();
					}
				});
				bottomMenu.addButton("拍照", new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomMenu.dismiss();
						takephotos();
					}
				});
			}
			bottomMenu.showAtLocation(iv_photo, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_photoinfo:
			// Tapping the photo itself opens BigPic with the current icon URL.
			Intent intent = new Intent(mContext, BigPic.class);
			intent.putExtra("url", doctor.getIcon());
			mContext.startActivity(intent);
			break;
		case R.id.rl_name:
			// Until doctorDTO is set, every edit row only shows a toast.
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			if (diglog_editext1 == null) {
				diglog_editext1 = new Diglog_editext(mContext, doctorDTO,
						doctorDTO.getDoctor().getName(), "1", null, this, null);
			}
			diglog_editext1.show();
			diglog_editext1.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case R.id.rl_sex:
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			if (dialog3 == null) {
				dialog3 = new RecordingDialog(mContext, 4, null, null,
						new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// The checked button's label is compared with the male label: a
								// match stores sex "1" and anything else stores "2", then the
								// whole DTO is posted.
								int radioButtonId = group
										.getCheckedRadioButtonId();
								RadioButton rb = (RadioButton) dialog3
										.findViewById(radioButtonId);
								dialog3.dismiss();
								if ("男".equals(rb.getText())) {
									doctor.setSex("1");
								} else {
									doctor.setSex("2");
								}
								updateinfor(JSON.toJSONString(doctorDTO));
								Log.e("text", "您的性别是：" + rb.getText());
							}
						}, doctor.getSex(), null, null);
			}
			dialog3.show();
			break;
		case R.id.rl_zhiceng:
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			if (dialog1 == null) {
				dialog1 = new RecordingDialog(mContext, 2, null, null, null,
						"", doctorDTO, this);
			}
			dialog1.show();
			break;
		case R.id.rl_zuanchang:
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			// Refreshes list2 and its selection flags from doctorDTO on every open, before the
			// dialog is shown.
			initzhiceng();
			if (dialog2 == null) {
				dialog2 = new RecordingDialog(mContext, 3, adapter2,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Replaces the speciality list with one entry per selected
								// position, with id i+1; for example, selecting positions 0 and 3
								// sends ids "1" and "4", with no names set.
								if (doctorDTO.getSpeciality() == null)
									doctorDTO.setSpeciality(new ArrayList<Speciality>());
								doctorDTO.getSpeciality().clear();
								Log.e("text",doctorDTO.getSpeciality().size() + "size");
								for (int i = 0; i < list2.size(); i++) {
									if (list2.get(i).isIsselected()) {
										Speciality speciality = new Speciality();
										speciality.setId(String.valueOf(i + 1));
										doctorDTO.getSpeciality().add(speciality);
									}
								}
								updateinfor(JSON.toJSONString(doctorDTO));
								dialog2.dismiss();
							}
						}, null, "", null, null);
			}

			dialog2.show();
			break;
		case R.id.rl_phone:
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			if (diglog_editext2 == null) {
				diglog_editext2 = new Diglog_editext(mContext, doctorDTO,
						doctorDTO.getDoctor().getAddress(), "2", null, this, null);
			}
			diglog_editext2.show();
			diglog_editext2.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case R.id.rl_hospital:
			if(doctorDTO==null){
				Toast.makeText(mContext, "还未获取到数据，请稍等", Toast.LENGTH_LONG).show();
				break;
			}
			if (diglog_editext3 == null) {
				diglog_editext3 = new Diglog_editext(mContext, doctorDTO,
						doctorDTO.getDoctor().getOrgName(), "11", null, this, null);
			}
			diglog_editext3.show();
			diglog_editext3.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the system picker over external images; the result returns as request 3.
	 */
	public void startcamer() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 3);
	}

	public void takephotos() {
		// The camera writes its image into mImageUri, and the result returns as request 4.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(intent, 4);
	}

	// 图片裁剪
	private void cropImageUri(Uri uri, int outputX, int outputY,
			int requestCode) {
		// Asks a crop activity to scale to outputX by outputY and write a JPEG into mImageUri.
		// With return-data false, the image comes back as that file rather than as an intent
		// extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Fetches the profile for the id returned by ShareprefessUtill.getCickid, replaces doctorDTO
	 * and doctor, and signals the handler only when a doctor is present. It also dismisses the
	 * progress shown by posticon or updateinfor.
	 */
	public void getDoctorInfor() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", ShareprefessUtill.getCickid(mContext));
		HttpHelper.post(mContext, map,
				"203.0.113.10/app/showDoctorDetail.do", new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						Log.e("text", "ddd:" + response);
						dismissProgress();
						if (!TextUtils.isEmpty(response)) {
							doctorDTO = JSON.parseObject(response,
									DoctorDTO.class);
							doctor = doctorDTO.getDoctor();
							if (doctor != null) {
								handler.sendEmptyMessage(200);
							}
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
	 * Builds one CString per speciality name, then marks the entry at each stored id minus one;
	 * for example, id "3" selects list2[2].
	 */
	private void initzhiceng() {
		list2.clear();
		String[] specialityNames = getResources().getStringArray(R.array.zuanchang);
		for (int i = 0; i < specialityNames.length; i++) {
			CString cString = new CString();
			cString.setStr(specialityNames[i]);
			list2.add(cString);
		}
		if (doctorDTO.getSpeciality() != null
				&& !doctorDTO.getSpeciality().isEmpty()) {
			for (int i = 0; i < doctorDTO.getSpeciality().size(); i++) {
				list2.get(
						Integer.parseInt(doctorDTO.getSpeciality().get(i).getId()) - 1)
						.setIsselected(true);
				Log.e("text", i + "ggggggggg"
						+ doctorDTO.getSpeciality().get(i).getId());
			}
		}
		adapter2 = new ZuanchangAdapter(list2, mContext);
	}

	/**
	 * Posts the given DTO JSON. On success it shows a toast, then reloads the profile so the
	 * screen reflects the server copy.
	 */
	public void updateinfor(final String doctorDtoJson) {
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorDtoJson", doctorDtoJson);
		Log.e("text", "ll:" + doctorDtoJson);
		HttpHelper.post(mContext, map,
				"203.0.113.10/app/updateDoctorDetail.do", new HttpCallback() {

					@Override
					public void onSuccess(String response) {
						Toast.makeText(mContext, "修改成功！", Toast.LENGTH_LONG).show();
						dismissProgress();
						getDoctorInfor();
						Log.e("text", response + "kkkkkk");
					}

					@Override
					public void onError(String error) {
						dismissProgress();
						Toast.makeText(mContext, "修改失败！", Toast.LENGTH_LONG).show();
						Log.i("text", error);
					}
				});
	}
}

/*
 * Lets the user fill in a medical record and manages the requests that save it. init wires each
 * image grid to a full-screen viewer, and wires each row to a text dialog or to an editor screen.
 * Request codes 11 to 14 tie each editor result back to its section's text, image list and
 * pending-delete ids. When the "isold" extra is true, the stored record is fetched and applied on
 * the main thread through message 100. On submit, the record and every deletion are posted at
 * once; the image uploads start only after the record's save returns its id. All callbacks share
 * the postsize and postresut counters.
 */
package com.sollavan.bandle.adreebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.Diglog_editext;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating or editing a medical record with four image-and-text sections. Submitting
 * sends the record, then uploads each new image and deletes each removed one. It closes with
 * RESULT_OK once every one of those requests has answered.
 */
public class AddBingliActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Each dialog is created on the first tap of its row and reused afterwards, so it stays bound
	 * to the same TextView it writes into.
	 */
	private Diglog_editext diglog_editext, diglog_editext2;
	private RelativeLayout rl_zhenduan, rl_binglinumber, rl_bingligaisu,
			rl_bingqingmiaosu, rl_x, rl_jilu;
	private GridView gv_bingqingmiaosu, gv_zhenduan, gv_x, gv_jilu;
	private CheckBox box;
	private TextView tv_bingligaisu, tv_binglinumber, tv_bingqingmiaosu, tv_x,
			tv_zenduan, tv_jilu;
	/**
	 * One list per section. An entry with an empty id is a local image that submit uploads from
	 * its path; an entry with an id is already stored and is not uploaded again.
	 */
	private List<BingliString> list_bingqingmiaosu, list_zhenduan, list_jilu,
			list_x;
	/**
	 * Ids of stored images removed in the editor; submit passes each one to delate, and each adds
	 * one expected answer.
	 */
	private List<String> list_bingqingmiaosu_delate, list_zhenduan_delate,
			list_jilu_delate, list_x_delate;
	/**
	 * The adapters are built on the initial empty lists; the lists are later replaced, not edited,
	 * so every replacement goes through setdata.
	 */
	private GVAdapter adapter_bingqingmiaosu, adapter_zhenduan, adapter_jilu,
			adapter_x;
	private BandleTitleView view_title;
	/**
	 * postsize is the number of requests expected and postresut the number answered so far. Every
	 * callback, success or error, increments postresut, and the screen finishes only when the two
	 * are equal. Neither is reset here, so each tap of submit adds to postsize. postfiles is the
	 * number of new images the last submit counted; a failed record counts them as answered.
	 */
	private int postresut,postsize,postfiles;
	/**
	 * Sent to the server as the literal text "true" or "false", kept in step with the checkbox.
	 */
	private String openFlag="false";
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbingli);
		init();
	}

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		rl_zhenduan = (RelativeLayout) findViewById(R.id.rl_zhenduanjieguo);
		rl_binglinumber = (RelativeLayout) findViewById(R.id.rl_binglinumber);
		rl_bingligaisu = (RelativeLayout) findViewById(R.id.rl_bingligaisu);
		rl_bingqingmiaosu = (RelativeLayout) findViewById(R.id.rl_bingqingmiaosu);
		rl_x = (RelativeLayout) findViewById(R.id.rl_x);
		rl_jilu = (RelativeLayout) findViewById(R.id.rl_jilu);
		tv_bingligaisu = (TextView) findViewById(R.id.tv_bingligaisuinfor);
		tv_binglinumber = (TextView) findViewById(R.id.tv_binglinumberinfor);
		tv_bingqingmiaosu = (TextView) findViewById(R.id.tv_bingqingmiaosuinfor);
		tv_x = (TextView) findViewById(R.id.tv_xinfor);
		tv_zenduan = (TextView) findViewById(R.id.tv_zenduanjieguoinfor);
		tv_jilu = (TextView) findViewById(R.id.tv_jiluinfor);
		gv_bingqingmiaosu = (GridView) findViewById(R.id.gv_bingqingmiaosu);
		gv_zhenduan = (GridView) findViewById(R.id.gv_zenduanjieguo);
		gv_x = (GridView) findViewById(R.id.gv_x);
		gv_jilu = (GridView) findViewById(R.id.gv_jilu);

		// Each listener reads the list field at the moment of the tap, so it sees lists replaced
		// by onActivityResult or by the loaded record.
		gv_jilu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, BigPic.class);
				intent.putExtra("url", list_jilu.get(position).getImage());
				mContext.startActivity(intent);
			}
		});

		gv_x.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, BigPic.class);
				intent.putExtra("url", list_x.get(position).getImage());
				mContext.startActivity(intent);
			}
		});

		gv_bingqingmiaosu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, BigPic.class);
				intent.putExtra("url",
						list_bingqingmiaosu.get(position).getImage());
				mContext.startActivity(intent);
			}
		});

		gv_zhenduan.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, BigPic.class);
				intent.putExtra("url", list_zhenduan.get(position).getImage());
				mContext.startActivity(intent);
			}
		});

		rl_zhenduan.setOnClickListener(this);
		rl_binglinumber.setOnClickListener(this);
		rl_bingligaisu.setOnClickListener(this);
		rl_bingqingmiaosu.setOnClickListener(this);
		rl_x.setOnClickListener(this);
		rl_jilu.setOnClickListener(this);

		// All lists start empty, so submitting an untouched form expects just one answer, the
		// record's.
		list_zhenduan = new ArrayList<BingliString>();
		list_jilu = new ArrayList<BingliString>();
		list_bingqingmiaosu = new ArrayList<BingliString>();
		list_x = new ArrayList<BingliString>();
		list_bingqingmiaosu_delate= new ArrayList<>();
		list_jilu_delate= new ArrayList<>();
		list_x_delate= new ArrayList<>();
		list_zhenduan_delate= new ArrayList<>();
		adapter_zhenduan = new GVAdapter(mContext, list_zhenduan);
		adapter_jilu = new GVAdapter(mContext, list_jilu);
		adapter_x = new GVAdapter(mContext, list_x);
		adapter_bingqingmiaosu = new GVAdapter(mContext, list_bingqingmiaosu);
		gv_bingqingmiaosu.setAdapter(adapter_bingqingmiaosu);
		gv_jilu.setAdapter(adapter_jilu);
		gv_x.setAdapter(adapter_x);
		gv_zhenduan.setAdapter(adapter_zhenduan);

		view_title.setrighttext("提交");
		box = (CheckBox) findViewById(R.id.cb_gongkai);
		box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					openFlag = "true";
				} else {
					openFlag= "false";
				}
			}
		});
		view_title.setRightOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Count every request that has to finish before the screen closes:
				// new images, the record itself and the image deletions
				postfiles=postsize;
				for(int i=0;i<list_bingqingmiaosu.size();i++){
					if(TextUtils.isEmpty(list_bingqingmiaosu.get(i).getId())){
						postsize++;
					}
				}
				for(int i=0;i<list_jilu.size();i++){
					if(TextUtils.isEmpty(list_jilu.get(i).getId())){
						postsize++;
					}
				}
				for(int i=0;i<list_x.size();i++){
					if(TextUtils.isEmpty(list_x.get(i).getId())){
						postsize++;
					}
				}
				for(int i=0;i<list_zhenduan.size();i++){
					if(TextUtils.isEmpty(list_zhenduan.get(i).getId())){
						postsize++;
					}
				}
				// Example: postsize 0, then two new images in one section and one in another make
				// it 3, so postfiles is 3. The record then adds 1 and two deletions add 2, for a
				// total of 6.
				postfiles=postsize-postfiles;
				postsize++;
				postsize+=list_bingqingmiaosu_delate.size()+list_jilu_delate.size()+list_x_delate.size()+list_zhenduan_delate.size();
				// The record is sent first, but the deletions below do not wait for it; all of
				// them run at the same time. Every text field is read from its TextView as shown.
				postbingli(openFlag, ShareprefessUtill.getCickid(mContext),getIntent().getStringExtra("openid"), tv_bingligaisu.getText().toString(), tv_jilu.getText().toString(), tv_x.getText().toString(), tv_zenduan.getText().toString(), tv_bingqingmiaosu.getText().toString(), tv_binglinumber.getText().toString());
				for(int i=0;i<list_bingqingmiaosu_delate.size();i++){
					delate(list_bingqingmiaosu_delate.get(i));
				}
				for(int i=0;i<list_jilu_delate.size();i++){
					delate(list_jilu_delate.get(i));
				}
				for(int i=0;i<list_x_delate.size();i++){
					delate(list_x_delate.get(i));
				}
				for(int i=0;i<list_zhenduan_delate.size();i++){
					delate(list_zhenduan_delate.get(i));
				}
			}
		});
		// Without the flag the form stays empty, and submit saves a new record unless an "id"
		// extra is present.
		if(getIntent().getBooleanExtra("isold", false)){
			getbinglidetail();
		}
	}

	/**
	 * Deletes one stored image by id. Success and failure each count as one answer, and whichever
	 * answer completes the count closes the screen with RESULT_OK.
	 */
	private void delate(String id) {
		Map<String, String> map = new HashMap<>();
		map.put("id", id);
		HttpHelper.post(mContext, map,"203.0.113.10/app/deleteMaterialById.do", new HttpCallback() {
			
			@Override
			public void onSuccess(String response) {
				showToast("图片删除成功");
				postresut++;
				Log.e("RG", postsize+"---"+postresut);
				if (postsize == postresut) {
					setResult(RESULT_OK);
					dismissProgress();
					finish();
				}
			}
			
			@Override
			public void onError(String error) {
				postresut++;
				Log.e("RG", postsize+"---"+postresut);
				if (postsize == postresut) {
					setResult(RESULT_OK);
					dismissProgress();
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private BingliMH bingliMH;
	/**
	 * Created with the activity, so it runs on the thread that built the activity. It is used to
	 * apply the fetched record to the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// An image list is replaced only when the server sent one. A missing section keeps
				// its current, empty list rather than becoming null.
				if(bingliMH!=null){
					if("true".equals(bingliMH.getMh().getOpenFlag())){
						box.setChecked(true);
					}else{
						box.setChecked(false);
					}
					tv_bingligaisu.setText(bingliMH.getMh().getDescription());
					tv_binglinumber.setText(bingliMH.getMh().getMedicalNumber());
					tv_jilu.setText(bingliMH.getMh().getDiagnosisHistory());
					tv_x.setText(bingliMH.getMh().getXrayFilm());
					tv_zenduan.setText(bingliMH.getMh().getDiagnoseResult());
					tv_bingqingmiaosu.setText(bingliMH.getMh().getIllnessDesc());
					if(bingliMH.getIllnessDescImages()!=null){
						list_bingqingmiaosu=bingliMH.getIllnessDescImages();
					}
					if(bingliMH.getDiagnosisHistoryImages()!=null){
						list_jilu=bingliMH.getDiagnosisHistoryImages();
					}
					if(bingliMH.getXrayFilmImages()!=null){
						list_x=bingliMH.getXrayFilmImages();
					}
					if(bingliMH.getDiagnoseResultImages()!=null){
						list_zhenduan=bingliMH.getDiagnoseResultImages();
					}
					// All four adapters are refreshed, because their list fields may now point at
					// new objects.
					adapter_bingqingmiaosu.setdata(list_bingqingmiaosu);
					adapter_jilu.setdata(list_jilu);
					adapter_x.setdata(list_x);
					adapter_zhenduan.setdata(list_zhenduan);
				}
				
				break;

			}
		}
	};

	/**
	 * Looks up the record named by the "id" extra. A reply whose status is false leaves the form
	 * blank and shows no message; a reply that is not JSON is only printed.
	 */
	private void getbinglidetail() {
		Map<String, String> map = new HashMap<>();
		map.put("id", getIntent().getStringExtra("id"));
		HttpHelper.post(mContext, map, "203.0.113.10/oauth/getMedicalHistory.do", new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				Log.e("RG", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optBoolean("status")) {
						bingliMH=JSON.parseObject(jsonObject.optString("returnValue"), BingliMH.class);
						handler.sendEmptyMessage(100);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				// Closing keeps a later submit from blanking the stored record.
				showToast("病历加载失败");
				finish();
			}
		});
	}
	private Bingli bingli;
	private void postbingli(String openFlag, String createUserId,
			String patientId, String description, String diagnosisHistory,
			String xRayFilm, String diagnoseResult, String illnessDesc,
			String medicalNumber) {
		// The user cannot cancel the progress dialog. It is dismissed when the counts match, or
		// when an image upload fails.
		showProgressNoCancel("正在上传病历，请稍后……", "");
		Map<String, String> map = new HashMap<>();
		map.put("openFlag", openFlag);
		map.put("createUserId", createUserId);
		map.put("patientId", patientId);
		map.put("description", description);
		Log.e("RG", description+"iii");
		map.put("diagnosisHistory", diagnosisHistory);
		map.put("xRayFilm", xRayFilm);
		map.put("diagnoseResult", diagnoseResult);
		map.put("illnessDesc", illnessDesc);
		map.put("medicalNumber", medicalNumber);
		String net;
		// A non-empty "id" extra means the stored record is updated; otherwise a new one is saved.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("id"))){
			map.put("id", getIntent().getStringExtra("id"));
			Log.e("RG", "id:"+getIntent().getStringExtra("id"));
			net="203.0.113.10/oauth/updateMedicalHistory.do";
		}else{
			net= "203.0.113.10/oauth/saveMedicalHistory.do";
		}
		HttpHelper.post(mContext, map,net, new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				Log.e("RG", "oo:"+response);
				// A refused or unreadable answer is a failed save.
				try {
					if (!new JSONObject(response).optBoolean("status")) {
						onError(response);
						return;
					}
				} catch (JSONException e) {
					onError(response);
					return;
				}
				postresut++;
				Log.e("RG", postsize+"---"+postresut);
				// This equality holds here only when the record was the last outstanding answer.
				// Example: with no new images and no deletions, postsize is 1 and this first
				// success closes the screen.
				if (postsize == postresut) {
					setResult(RESULT_OK);
					showToast("上传成功");
					dismissProgress();
					finish();
				}else{
					// Every entry of every section is passed on, but postbingliFile sends only
					// those without an id. Each upload's sort is the entry's index within its own
					// section, so the second image of a section sends "1".
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optBoolean("status")) {
							bingli=JSON.parseObject(jsonObject.optString("returnValue"), Bingli.class);
							for(int i=0;i<list_bingqingmiaosu.size();i++){
								postbingliFile(list_bingqingmiaosu.get(i), bingli.getId(), "illnessDescImages", i+"", "");
							}
							for(int i=0;i<list_zhenduan.size();i++){
								postbingliFile(list_zhenduan.get(i), bingli.getId(), "diagnoseResultImages", i+"", "");
							}
							for(int i=0;i<list_jilu.size();i++){
								Log.e("RG", "jjj"+list_jilu.get(i).getPath());
								postbingliFile(list_jilu.get(i), bingli.getId(), "diagnosisHistoryImages", i+"", "");
							}
							for(int i=0;i<list_x.size();i++){
								postbingliFile(list_x.get(i), bingli.getId(), "xRayFilmImages", i+"", "");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String error) {
				postresut++;
				// The new images are never sent without the record's id.
				postresut+=postfiles;
				Log.e("RG", postsize+"---"+postresut);
				showToast("上传失败");
				// No setResult call is made on this path, unlike the success paths.
				if (postsize == postresut) {
					dismissProgress();
					finish();
				}
				Log.i("text", error);
			}
		});
	}

	/**
	 * Stored entries return without a request and add no answer, which matches submit counting
	 * only entries without an id.
	 */
	private void postbingliFile(final BingliString bingliString,
			String sourceId, String position, final String sort, String description) {
		if(TextUtils.isEmpty(bingliString.getId())){
		Map<String, String> map = new HashMap<>();
		map.put("sourceId", sourceId);
		map.put("position", position);
		map.put("sort", sort);
		map.put("description", "");
		HttpHelper.postFile(mContext, "203.0.113.10/oauth/insertMaterial.do", new File(
				bingliString.getPath()), map, new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Log.e("RG", "filess:" + response);
				showToast(bingliString.getDescripetion()+"[图片]" + sort + "上传成功");
				postresut++;
				Log.e("RG", postsize+"---"+postresut);
				if (postsize == postresut) {
					setResult(RESULT_OK);
					dismissProgress();
					finish();
				}
			}

			@Override
			public void onError(String error) {
				// The progress dialog closes at the first failed image, even while other requests
				// are still pending.
				dismissProgress();
				Log.e("RG", "fileff:" + error);
				showToast(bingliString.getDescripetion()+ "[图片]" + sort + "上传失败");
				postresut++;
				Log.e("RG", postsize+"---"+postresut);
				if (postsize == postresut) {
					setResult(RESULT_OK);
					dismissProgress();
					finish();
				}
			}
		});}
	}
	@Override
	public void onClick(View v) {
	// The two text rows open a dialog that writes straight into their TextView. Each of the four
	// image rows opens the editor with a section key, a label, the current text, and the image and
	// delete lists as JSON.
	switch (v.getId()) {
	case R.id.rl_binglinumber:
		if (diglog_editext == null) {
			diglog_editext = new Diglog_editext(mContext, null, "",
					"33", null, null,
					tv_binglinumber);
		}
		diglog_editext.show();
		break;
	case R.id.rl_bingligaisu:
		if (diglog_editext2 == null) {
			diglog_editext2 = new Diglog_editext(mContext, null, "",
					"33", null, null,
					tv_bingligaisu);
		}
		diglog_editext2.show();
		break;
	case R.id.rl_bingqingmiaosu:
		// The shared intent field is overwritten on each tap; only the extras set here reach the
		// editor.
		intent = new Intent(AddBingliActivity.this,EditImageAndTextActivity.class);
		intent.putExtra("title", "illnessDesc");
		intent.putExtra("descripetion", "病情描述");
		intent.putExtra("text", tv_bingqingmiaosu.getText().toString());
		intent.putExtra("list", JSON.toJSONString(list_bingqingmiaosu));
		intent.putExtra("list_delate", JSON.toJSONString(list_bingqingmiaosu_delate));
		startActivityForResult(intent, 12);
		break;
	case R.id.rl_zhenduanjieguo:
		intent = new Intent(AddBingliActivity.this,EditImageAndTextActivity.class);
		intent.putExtra("title", "diagnoseResult");
		intent.putExtra("descripetion", "诊断结果");
		intent.putExtra("text", tv_zenduan.getText().toString());
		intent.putExtra("list", JSON.toJSONString(list_zhenduan));
		intent.putExtra("list_delate", JSON.toJSONString(list_zhenduan_delate));
		startActivityForResult(intent, 11);
		break;
	case R.id.rl_x:
		intent = new Intent(AddBingliActivity.this,EditImageAndTextActivity.class);
		intent.putExtra("title", "xRayFilm");
		intent.putExtra("descripetion", "X光片");
		intent.putExtra("text", tv_x.getText().toString());
		intent.putExtra("list", JSON.toJSONString(list_x));
		intent.putExtra("list_delate", JSON.toJSONString(list_x_delate));
		startActivityForResult(intent, 14);
		break;
	case R.id.rl_jilu:
		intent = new Intent(AddBingliActivity.this,EditImageAndTextActivity.class);
		intent.putExtra("title", "diagnosisHistory");
		intent.putExtra("descripetion", "诊疗记录");
		intent.putExtra("text", tv_jilu.getText().toString());
		intent.putExtra("list", JSON.toJSONString(list_jilu));
		intent.putExtra("list_delate", JSON.toJSONString(list_jilu_delate));
		startActivityForResult(intent, 13);
		break;

	}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the section unchanged.
		if(resultCode==RESULT_OK){
			// Codes 11, 12, 13 and 14 stand for the diagnosis, illness description, history and
			// X-ray sections. The editor's lists replace the section's lists wholesale, so ids
			// already queued for deletion stay queued only if the editor sends them back.
			if(requestCode==11){
				tv_zenduan.setText(data.getStringExtra("content"));
				String json = data.getStringExtra("list");
				list_zhenduan=JSON.parseArray(json, BingliString.class);
				adapter_zhenduan.setdata(list_zhenduan);
				list_zhenduan_delate = JSON.parseArray(data.getStringExtra("list_delate"), String.class);
			}
			if(requestCode==12){
				tv_bingqingmiaosu.setText(data.getStringExtra("content"));
				String json = data.getStringExtra("list");
				list_bingqingmiaosu = JSON.parseArray(json, BingliString.class);
				adapter_bingqingmiaosu.setdata(list_bingqingmiaosu);
				list_bingqingmiaosu_delate = JSON.parseArray(data.getStringExtra("list_delate"), String.class);
			}
			if(requestCode==13){
				tv_jilu.setText(data.getStringExtra("content"));
				String json = data.getStringExtra("list");
				list_jilu=JSON.parseArray(json, BingliString.class);
				adapter_jilu.setdata(list_jilu);
				list_jilu_delate = JSON.parseArray(data.getStringExtra("list_delate"), String.class);
			}
			if(requestCode==14){
				tv_x.setText(data.getStringExtra("content"));
				String json = data.getStringExtra("list");
				list_x=JSON.parseArray(json, BingliString.class);
				adapter_x.setdata(list_x);
				list_x_delate = JSON.parseArray(data.getStringExtra("list_delate"), String.class);
			}
		}
		
	}
}

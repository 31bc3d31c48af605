/*
 * Lets the user edit one field of a doctor record, received as JSON in the "json" intent extra,
 * and then posts the whole record back to the server. The integer "type" extra picks the field: 1
 * name, 2 sex, 3 address, 4 level through a spinner, and 5 a checklist of specialities. The other
 * input widgets for that field are hidden. Each title-bar right-button handler re-parses the
 * received JSON, overwrites only its own field and passes the serialized record to updateinfor. On
 * success updateinfor finishes with RESULT_OK; on error the screen stays open.
 */
package com.sollavan.bandle.mainpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleEditext;
import com.sollavan.bandle.utilandviews.BandleTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhichengAcitivity extends BaseActivity {
	private BandleTitleView view_title;
	private Spinner mySpinner;
	/**
	 * Spinner entries, copied from the zhicheng string array; the spinner position is what gets
	 * stored as the level.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	/**
	 * One CString per zuanchang entry, each carrying a selected flag; the same list is given to
	 * ZuanchangAdapter and read back when specialities are saved.
	 */
	private List<CString> list2 = new ArrayList<CString>();
	private ZuanchangAdapter adapter2;
	private DoctorDTO doctorDTO;
	private RadioGroup group;
	private BandleEditext bandleEditext;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private String sex;
	/**
	 * Raw intent JSON, kept as the baseline every save handler re-parses, so a save sends the
	 * received record with one field changed.
	 */
	private String json;
	private String level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhicheng);
		init();
	}

	private void init() {
		// doctorDTO must exist before the switch below, since the speciality flags and each
		// field's starting value come from it.
		json = getIntent().getStringExtra("json");
		doctorDTO = JSON.parseObject(json, DoctorDTO.class);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		view_title.setleftOnclickliner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		String[] titleNames = getResources().getStringArray(R.array.zhicheng);
		String[] specialityNames = getResources().getStringArray(R.array.zuanchang);
		for (int i = 0; i < titleNames.length; i++) {
			list.add(titleNames[i]);
		}

		for (int i = 0; i < specialityNames.length; i++) {
			CString cString = new CString();
			cString.setStr(specialityNames[i]);
			list2.add(cString);
		}
		// Speciality ids are 1-based positions in the zuanchang array: an id of "3" marks list2
		// index 2 as selected, before the adapter is built at the end of init.
		if ((doctorDTO.getSpeciality() != null)
				&& (!doctorDTO.getSpeciality().isEmpty())) {
			for (int j = 0; j < doctorDTO.getSpeciality().size(); j++) {
				list2.get(
						Integer.parseInt(doctorDTO.getSpeciality().get(j)
								.getId()) - 1).setIsselected(true);
				Log.e("text", j + "ggggggggg"
						+ doctorDTO.getSpeciality().get(j).getId());
			}
		}

		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		mySpinner = (Spinner) findViewById(R.id.Spinner_zhiceng);
		listView = (ListView) findViewById(R.id.lv_zuanchang);
		bandleEditext = (BandleEditext) findViewById(R.id.et_infor);
		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If the checked button's text equals "男", sex becomes "1"; any other button gives
				// "2".
				int radioId = group.getCheckedRadioButtonId();
				RadioButton radioButton = (RadioButton) findViewById(radioId);
				if ("男".equals(radioButton.getText())) {
					sex = "1";
				} else {
					sex = "2";
				}
				Log.e("text", "您的性别是：" + radioButton.getText());

			}
		});
		Log.e("text", getIntent().getIntExtra("type", 0) + "gg");
		// Without a "type" extra the default 0 matches no case, so no right-button handler is set
		// and every input keeps its layout visibility.
		switch (getIntent().getIntExtra("type", 0)) {
		case 1:
			// 姓名
			view_title.setcentertext("姓名");
			mySpinner.setVisibility(View.GONE);
			bandleEditext.setVisibility(View.VISIBLE);
			doctorDTO = JSON.parseObject(json, DoctorDTO.class);
			bandleEditext.settext(doctorDTO.getDoctor().getName());
			listView.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			view_title.setRightOnclickliner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doctorDTO = JSON.parseObject(json, DoctorDTO.class);
					doctorDTO.getDoctor()
							.setName(bandleEditext.gettext());
					updateinfor(JSON.toJSONString(doctorDTO));
				}
			});
			break;

		case 2:
			// 性别
			view_title.setcentertext("性别");
			mySpinner.setVisibility(View.GONE);
			bandleEditext.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			group.setVisibility(View.VISIBLE);
			if ("2".equals(doctorDTO.getDoctor().getSex())) {
				radioMale.setChecked(false);
				radioFemale.setChecked(true);
			} else {
				radioMale.setChecked(true);
				radioFemale.setChecked(false);
			}
			// The setChecked calls above can fire the group listener; this resets sex to the
			// stored value, so saving without touching the buttons sends it unchanged.
			sex = doctorDTO.getDoctor().getSex();
			view_title.setRightOnclickliner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doctorDTO = JSON.parseObject(json, DoctorDTO.class);
					doctorDTO.getDoctor().setSex(sex);
					updateinfor(JSON.toJSONString(doctorDTO));
				}
			});
			break;
		case 3:
			// 地址
			view_title.setcentertext("地址");
			mySpinner.setVisibility(View.GONE);
			bandleEditext.setVisibility(View.VISIBLE);
			bandleEditext.settext(doctorDTO.getDoctor().getAddress());
			listView.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			view_title.setRightOnclickliner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doctorDTO = JSON.parseObject(json, DoctorDTO.class);
					doctorDTO.getDoctor()
							.setAddress(bandleEditext.gettext());
					updateinfor(JSON.toJSONString(doctorDTO));
				}
			});
			break;
		case 4:
			// 职称
			view_title.setcentertext("职称");
			// Starts from the stored level so an untouched spinner still saves it; setSelection
			// below and later picks overwrite it through onItemSelected.
			level = doctorDTO.getDoctor().getLevel();
			mySpinner.setVisibility(View.VISIBLE);
			bandleEditext.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			view_title.setRightOnclickliner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doctorDTO = JSON.parseObject(json, DoctorDTO.class);
					doctorDTO.getDoctor().setLevel(level);
					updateinfor(JSON.toJSONString(doctorDTO));
				}
			});
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinner.setAdapter(adapter);
			mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					parent.setVisibility(View.VISIBLE);
					Log.e("text", adapter.getItem(position));
					// The position, not the item text, becomes the level: picking the third entry
					// stores "2".
					level = position + "";

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setVisibility(View.VISIBLE);

				}
			});
			// A stored level of "2" selects spinner position 2; with no stored level the spinner
			// stays on its first entry.
			if (!TextUtils.isEmpty(doctorDTO.getDoctor().getLevel())) {
				mySpinner.setSelection(Integer.parseInt(doctorDTO.getDoctor()
						.getLevel()));
			}
			break;
		case 5:
			// 专长
			view_title.setcentertext("专长");
			mySpinner.setVisibility(View.GONE);
			bandleEditext.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			group.setVisibility(View.GONE);
			view_title.setRightOnclickliner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doctorDTO = JSON.parseObject(json, DoctorDTO.class);
					// Specialities are rebuilt from scratch: the list is emptied and refilled from
					// the flags in list2, so unticked entries drop out.
					if (doctorDTO.getSpeciality() == null)
						doctorDTO.setSpeciality(new ArrayList<Speciality>());
					doctorDTO.getSpeciality().clear();
					Log.e("text", doctorDTO.getSpeciality().size() + "size");
					for (int i = 0; i < list2.size(); i++) {
						if (list2.get(i).isIsselected()) {
							Speciality speciality = new Speciality();

							// Inverse of the mapping in init: list2 index 4 is saved with id "5".
							speciality.setId(String.valueOf(i + 1));
							doctorDTO.getSpeciality().add(speciality);
						}
					}
					updateinfor(JSON.toJSONString(doctorDTO));
				}
			});
			break;

		}

		// Built for every type, though the list is visible only for type 5.
		adapter2 = new ZuanchangAdapter(list2, mContext);
		listView.setAdapter(adapter2);

	}

	/**
	 * Posts the serialized record as the doctorDtoJson form parameter while a progress dialog
	 * shows; both callbacks dismiss it.
	 */
	private void updateinfor(String doctorDtoJson) {
		showProgress("", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctorDtoJson", doctorDtoJson);
		Log.e("text", "ll:" + doctorDtoJson);
		HttpHelper.post(this, params, "203.0.113.10/app/updateDoctorDetail.do", new HttpCallback() {

			@Override
			public void onSuccess(String response) {

				Toast.makeText(mContext, "修改成功！", Toast.LENGTH_LONG).show();
				dismissProgress();
				// RESULT_OK tells the caller the record changed; on error no result is set and the
				// user can try again.
				setResult(RESULT_OK);
				ZhichengAcitivity.this.finish();
				Log.e("text", response + "kkkkkk");

			}

			@Override
			public void onError(String message) {
				dismissProgress();
				Toast.makeText(mContext, "修改失败！", Toast.LENGTH_LONG).show();
				Log.i("text", message);

			}
		});

	}

}

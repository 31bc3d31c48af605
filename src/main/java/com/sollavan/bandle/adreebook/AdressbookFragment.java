/*
 * Shows the signed-in user's address book as a list, first from a local database cache and then
 * from the server. On view creation, setdb loads the cached JSON for the id from ShareprefessUtill
 * into list and posts message 100. getUsers then fetches the server copy and stores and re-posts
 * it only when it differs from the cached text. A TextWatcher registered on MainActivity's title
 * filters list into mContacts. The field temp always mirrors the rows on screen, so item clicks
 * map a list position back to the right SSUser, and the adapter is created lazily by whichever
 * path renders first.
 */
package com.sollavan.bandle.adreebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseFragment;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.MainActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.CharacterParser;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdressbookFragment extends BaseFragment {

	/**
	 * The inflated view and its holder survive onDestroyView, so a second onCreateView reuses them
	 * instead of inflating again.
	 */
	private Holder holder;
	private View view;
	private DatabaseHelper databaseHelper;
	/**
	 * Raw JSON text last taken from the cache or the server; getUsers compares the response with
	 * it to skip re-parsing and re-saving identical data.
	 */
	private String temp_adress;
	private AdressbookAdapter adapter;
	
	
	
	private TextWatcher textWatcher;
	/**
	 * Full, unfiltered contact list; it may be null after parsing, which the text watcher guards
	 * against.
	 */
	private List<SSUser> list;
	/**
	 * Copy of exactly what the adapter currently shows; the click listener indexes into it, so
	 * every render path refills it before the adapter changes.
	 */
	private List<SSUser> temp;
	/**
	 * Filter results; the adapter is handed this same list object, so clearing it on the next
	 * keystroke also changes the adapter's data.
	 */
	private List<SSUser> mContacts;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates; later calls pull the Holder back from the view tag.
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.fragment_adressbook, null);
			holder.lv_adressbook = (ListView) view
					.findViewById(R.id.lv_adressbook);		
			view.setTag(holder);
			
			
		} else {
			holder = (Holder) view.getTag();
		}
		
		// Fresh lists on every onCreateView; the watcher built once below still refers to these
		// fields, not to captured copies, so it sees the new lists.
		mContacts = new ArrayList<SSUser>();
		 temp = new ArrayList<SSUser>();
		holder.lv_adressbook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {		
				Intent intent = new Intent(getActivity(),UserInforActivity.class);
				// Position must be looked up in temp rather than list, because after filtering row
				// 0 can be any contact.
				intent.putExtra("openid",temp.get(position).getUser().getId());
				getActivity().startActivity(intent);
			}
		});
		
		// Created once per fragment instance and registered on the activity title each time the
		// view is created.
		if (textWatcher == null) {
			textWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@SuppressLint("DefaultLocale")
				@Override
				public void afterTextChanged(Editable s) {
					// Nothing to filter until the cache or server has filled list; keystrokes
					// before that are ignored.
					if (list != null && list.size() > 0) {
						if (!TextUtils.isEmpty(s)) {
							mContacts.clear();
							// Match the name or its pinyin first, then the note name
							for (SSUser contact : list) {
								// Contacts are matched on their display name first; the note name
								// is only tried when the display name and its pinyin spelling both
								// miss.
								String pinyin = CharacterParser.getInstance()
										.getSelling(contact.getUser().getName());
								// The query itself is not case-folded; it is tested against both
								// the lower-case and the upper-case forms, so for example "li"
								// matches the name "Li" through "li".
								if (contact.getUser().getName()
										.toLowerCase().contains(s)
										|| contact.getUser().getName()
												.toUpperCase().contains(s)
										|| pinyin.toUpperCase().contains(s)
										|| pinyin.toLowerCase().contains(s)) {
									mContacts.add(contact);
								} else if (!TextUtils.isEmpty(contact
										.getNoteName())) {
									pinyin = CharacterParser.getInstance()
											.getSelling(contact.getNoteName());
									if (contact.getNoteName().toLowerCase()
											.contains(s)
											|| contact.getNoteName()
													.toUpperCase()
													.contains(s)
											|| pinyin.toUpperCase()
													.contains(s)
											|| pinyin.toLowerCase()
													.contains(s)) {
										mContacts.add(contact);
									}
								}
							}
							// Sync temp before updating the adapter so clicks on the new rows
							// resolve correctly.
							temp.clear();
								temp.addAll(mContacts);
								if(adapter==null){
									adapter = new AdressbookAdapter(mContacts, getActivity());
									holder.lv_adressbook.setAdapter(adapter);
								}else {
									adapter.setdata(mContacts);
								}
							} else {
								// Empty query restores the full list.
								temp.clear();
								temp.addAll(list);
								if (adapter == null) {
									adapter = new AdressbookAdapter(list,
											getActivity());
									holder.lv_adressbook.setAdapter(adapter);

								} else {
									adapter.setdata(list);
								}
							}
						}
					}
				};
			}
		
		((MainActivity) getActivity()).settitleliser(textWatcher, null);
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(getActivity());
		// Reset to an empty list so it is non-null until setdb or getUsers replaces it.
		list = new ArrayList<SSUser>();
		setdb();
		getUsers();
		return view;
	}
	/**
	 * Reads the cached address book row keyed by the current user id; a hit fills temp_adress and
	 * list, and a non-empty list is rendered through the handler.
	 */
	private void setdb(){
		DBAdress adress = new DBAdress();
		adress.setAdressid(ShareprefessUtill.getCickid(getActivity()));
		try {
			DBAdress dbAdress = databaseHelper.getmadressDao().queryForSameId(adress);
			if(dbAdress!=null){
		   temp_adress =dbAdress.getJson();
		    // fastjson may yield null for text that holds no array, which is why the check below
		    // tests for null as well as empty.
		    list = JSON.parseArray(temp_adress, SSUser.class); 
			if(list != null && !list.isEmpty()){
				handler.sendEmptyMessage(100);
			}		
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				temp.clear();
				temp.addAll(list);
				if (adapter == null) {
				adapter = new AdressbookAdapter(list,
						getActivity());
				holder.lv_adressbook.setAdapter(adapter);

			} else {
				adapter.setdata(list);
			}
				break;

			default:
				break;
			}		
		}	
	};
		

	  /**
	   * Posts the user id to the address book endpoint. When status is true and returnValue
	   * differs from temp_adress, a non-empty value is parsed into list, written to the cache with
	   * createOrUpdate, and remembered in temp_adress before message 100 re-renders.
	   */
	  public void getUsers(){
		Map<String, String> map = new HashMap<String, String>();
     	map.put("id", ShareprefessUtill.getCickid(getActivity()));
     	HttpHelper.post(getActivity(), map, "203.0.113.1/app/getAddressBook.do",  new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(String response) {	
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if ((jsonObject != null) && jsonObject.optBoolean("status")) {
							// optString returns an empty string for a missing key, so an absent
							// returnValue compares as "" rather than null.
							if(!jsonObject.optString("returnValue").equals(temp_adress)){
								if(!TextUtils.isEmpty(jsonObject.optString("returnValue"))){
								list = JSON.parseArray(jsonObject.optString("returnValue"), SSUser.class);   
								DBAdress adress = new DBAdress();
								adress.setAdressid(ShareprefessUtill.getCickid(getActivity()));
								adress.setJson(jsonObject.optString("returnValue"));
								try {
									databaseHelper.getmadressDao().createOrUpdate(adress);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								temp_adress =jsonObject.optString("returnValue");
								}								
								// Reached even when returnValue was empty; list then keeps its
								// earlier contents and is simply redrawn.
								if (list != null) {
									handler.sendEmptyMessage(100);
						}
						}
						}
			}
			@Override
			public void onError(String error) {
			// Network errors are only logged, so the cached list stays on screen.
			Log.i("text", error);
				}
		   });
	   }

	private class Holder {
		public ListView lv_adressbook;
	}
	@Override
	public void onDestroy() {
		// Drops queued message 100 so a late response cannot touch the list after the fragment is
		// gone.
		databaseHelper.close();
		((BandleAplication)getActivity().getApplication()).chacelNet();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


}

/*
 * Shows a monthly calendar grid and a schedule of saved entries for the user id from
 * ShareprefessUtill.getCickid. setdb loads that user's DBDay rows into list2 before init, because
 * setlist reads list2 to mark days that have entries. Tapping a day selects it and fills the list
 * below with that day's entries. The title button and list taps open AddDayActivity with request
 * code 11. onActivityResult saves the returned entry with createOrUpdate, merges it into list2,
 * and refreshes whichever view started the edit. The title's two tab buttons switch between the
 * grid with its day list and a list of all entries.
 */
package com.sollavan.bandle.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayActivity extends BaseActivity {
	private BandleTitleView view_title;
	private Button bt_date, bt_day, bt_next, bt_last;
	/**
	 * calendar stays on today and is used to mark today's cell; calendar2 is the month on screen
	 * and is moved by the previous/next buttons.
	 */
	private Calendar calendar, calendar2;
	private int month, year, day, minute, hour;
	/**
	 * list holds the grid cells of the shown month, list2 all saved entries for this user, and
	 * list3 the entries of the selected day.
	 */
	private List<DayGrid> list, list2, list3;
	/**
	 * Empty until a day cell is tapped; the title button refuses to add an entry until then.
	 */
	private String addday;
	private TextView tv_date;
	private GridView gridView;
	private LinearLayout ll;
	private GridvAdapter adapter;
	private ListView listView, listView2;
	private DatabaseHelper databaseHelper;
	/**
	 * 100 means no cell is selected; it is larger than any grid index, since the grid never
	 * exceeds 49 cells.
	 */
	private int lastposition = 100;
	private DayAdapter dayAdapter, dayAdapter2;
	private boolean havetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day);
		setdb();
		init();

	}

	/**
	 * Each row's json is parsed into a DayGrid, and the row id is copied onto it, so a later edit
	 * saves over the same row.
	 */
	private void setdb() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(mContext);
		}
		try {
			List<DBDay> dbDays = databaseHelper.getmDayDao().queryBuilder()
					.where()
					.eq("dayid", ShareprefessUtill.getCickid(mContext))
					.query();
			list2 = new ArrayList<>();
			if (dbDays != null && !dbDays.isEmpty()) {
				for (int i = 0; i < dbDays.size(); i++) {
					DayGrid dayGrid = JSON.parseObject(dbDays.get(i).getJson(),
							DayGrid.class);
					dayGrid.setId(dbDays.get(i).getId());
					list2.add(dayGrid);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		list = new ArrayList<>();
		ll = (LinearLayout) findViewById(R.id.ll);
		tv_date = (TextView) findViewById(R.id.tv_date);
		bt_last = (Button) findViewById(R.id.bt_lastmonth);
		bt_next = (Button) findViewById(R.id.bt_nextmonth);
		gridView = (GridView) findViewById(R.id.gv);
		listView = (ListView) findViewById(R.id.lv_day);
		listView2 = (ListView) findViewById(R.id.lv_daydate);
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		// The title holds two tab buttons; the styling below starts with the calendar tab marked
		// as active.
		bt_date = view_title.getbtrili();
		bt_day = view_title.getricheng();
		bt_date.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_left_wh));
		bt_day.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_right_tr));
		bt_date.setTextColor(getResources().getColor(R.color.bandle_title));
		bt_day.setTextColor(getResources().getColor(R.color.white));
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		view_title.setleftOnclickliner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_title
				.setrightpic(getResources().getDrawable(R.drawable.icon_more));
		view_title.setRightOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(addday)) {
					Toast.makeText(mContext, "请选择日期", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(mContext, AddDayActivity.class);
					intent.putExtra("addday", addday);
					intent.putExtra("hour", hour);
					intent.putExtra("minute", minute);
					intent.putExtra("havetime", havetime);
					intent.putExtra("year", year);
					intent.putExtra("month", month);
					// day is sent as a String while year and month are ints, matching how
					// onActivityResult reads them back.
					intent.putExtra("day", day + "");
					startActivityForResult(intent, 11);
				}
			}
		});
		// Both start at now; only calendar2 moves as the user changes months.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar2 = Calendar.getInstance();
		calendar2.setTime(new Date());
		setlist(list, calendar, tv_date);
		adapter = new GridvAdapter(mContext, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions 0 to 6 are the weekday header cells, and padding cells have an empty
				// day, so neither can be selected.
				if (position >= 7) {
					if (!TextUtils.isEmpty(list.get(position).getDay())) {

						// Calendar months are zero-based, hence the +1; the date string has the
						// form year.month.day with no zero padding.
						addday = calendar2.get(Calendar.YEAR) + "."
								+ (calendar2.get(Calendar.MONTH) + 1) + "."
								+ list.get(position).getDay();
						year = calendar2.get(Calendar.YEAR);
						month = calendar2.get(Calendar.MONTH) + 1;
						day = Integer.parseInt(list.get(position).getDay());
						list.get(position).setIsseleced(true);
						// The grid may have been rebuilt for a shorter month since the last pick.
						if (lastposition != 100 && lastposition != position
								&& lastposition < list.size()) {
							list.get(lastposition).setIsseleced(false);
						}
						lastposition = position;
						adapter.notifyDataSetChanged();
						tv_date.setText(calendar2.get(Calendar.YEAR)
								+ "."
								+ (calendar2.get(Calendar.MONTH) + 1)
								+ "."
								+ list.get(position).getDay());

						setbelowlist(position);
					}
				}
			}
		});

		bt_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds list in place for the previous month; the adapter keeps the same list
				// object, and lastposition is not reset.
				calendar2.add(Calendar.MONTH, -1);
				setlist(list, calendar2, tv_date);
				adapter.setdata(list);
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar2.add(Calendar.MONTH, 1);
				setlist(list, calendar2, tv_date);
				adapter.setdata(list);
			}
		});
		// Calendar tab: shows the header, grid and day list, hides the all-entries list, and swaps
		// the tab styling.
		bt_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
				bt_date.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_left_wh));
				bt_day.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_right_tr));
				bt_date.setTextColor(getResources().getColor(
						R.color.bandle_title));
				bt_day.setTextColor(getResources().getColor(R.color.white));
			}
		});

		bt_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_date.setTextColor(getResources().getColor(R.color.white));
				bt_day.setTextColor(getResources().getColor(
						R.color.bandle_title));
				bt_date.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_left_tr));
				bt_day.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_rightwh));
				ll.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
				// The adapter is bound once to list2; later taps only refresh it, because list2 is
				// changed in place.
				if (dayAdapter2 == null) {
					dayAdapter2 = new DayAdapter(mContext, list2);
					listView2.setAdapter(dayAdapter2);
				} else {
					dayAdapter2.notifyDataSetChanged();
				}
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, AddDayActivity.class);
				intent.putExtra("addday", list2.get(position).getYear() + "."
						+ list2.get(position).getMonth() + "."
						+ list2.get(position).getDay());
				intent.putExtra("hour", list2.get(position).getHour());
				intent.putExtra("minute", list2.get(position).getMinute());
				intent.putExtra("havetime", true);
				// fromday makes onActivityResult refresh only the all-entries list after this
				// edit.
				intent.putExtra("fromday", true);
				intent.putExtra("year", list2.get(position).getYear());
				intent.putExtra("month", list2.get(position).getMonth());
				intent.putExtra("day", list2.get(position).getDay());
				intent.putExtra("title", list2.get(position).getTitle());
				intent.putExtra("content", list2.get(position).getContent());
				intent.putExtra("id", list2.get(position).getId());
				startActivityForResult(intent, 11);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, AddDayActivity.class);
				intent.putExtra("addday", list3.get(position).getYear() + "."
						+ list3.get(position).getMonth() + "."
						+ list3.get(position).getDay());
				intent.putExtra("hour", list3.get(position).getHour());
				intent.putExtra("minute", list3.get(position).getMinute());
				intent.putExtra("havetime", true);
				intent.putExtra("year", list3.get(position).getYear());
				intent.putExtra("month", list3.get(position).getMonth());
				intent.putExtra("day", list3.get(position).getDay());
				intent.putExtra("title", list3.get(position).getTitle());
				intent.putExtra("content", list3.get(position).getContent());
				// Passing the stored id lets the save update that row instead of adding a new one.
				intent.putExtra("id", list3.get(position).getId());
				Log.e("RG", "id++"+list3.get(position).getId());
				intent.putExtra("position", position);
				startActivityForResult(intent, 11);
			}
		});

	}

	/**
	 * If the cell is flagged as having entries, list3 gets every list2 entry with the same year,
	 * month and day string; otherwise list3 is emptied. The same list3 object is always reused, so
	 * the adapter bound on the first call sees later changes through notifyDataSetChanged.
	 */
	private void setbelowlist(int position) {
		if (list.get(position).isIsadd()) {
			if (list3 == null) {
				list3 = new ArrayList<>();
			} else {
				list3.clear();
			}
			for (int i = 0; i < list2.size(); i++) {
				if (calendar2.get(Calendar.YEAR) == list2.get(i).getYear()
						&& calendar2.get(Calendar.MONTH) + 1 == list2.get(i)
								.getMonth()
						&& list.get(position).getDay()
								.equals(list2.get(i).getDay())) {
					list3.add(list2.get(i));
				}
			}
			if (dayAdapter == null) {
				dayAdapter = new DayAdapter(mContext, list3);
				listView.setAdapter(dayAdapter);
			} else {
				dayAdapter.notifyDataSetChanged();
			}
		} else {
			if (list3 == null) {
				list3 = new ArrayList<>();
			} else {
				list3.clear();
			}
			if (dayAdapter == null) {
				dayAdapter = new DayAdapter(mContext, list3);
				listView.setAdapter(dayAdapter);
			} else {
				dayAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setlist(List<DayGrid> Grids, Calendar calendar, TextView tv) {
		// c is set to the first day of the shown month; DAY_OF_WEEK runs from 1 (Sunday) to 7, so
		// a month starting on DAY_OF_WEEK 4 gets 3 blank cells after the 7 header cells.
		Calendar c = Calendar.getInstance();
		c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		int cweek = c.get(Calendar.DAY_OF_WEEK);
		Grids.clear();
		String[] strings = getResources().getStringArray(R.array.week);
		for (int i = 0; i < strings.length; i++) {
			DayGrid dayGrid = new DayGrid();
			dayGrid.setDay(strings[i]);
			Grids.add(dayGrid);
		}
		for (int i = 0; i < cweek - 1; i++) {
			DayGrid dayGrid = new DayGrid();
			dayGrid.setDay("");
			Grids.add(dayGrid);
		}
		int daynumber = TimeUtil.getDaysByYearMonth(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		for (int i = 1; i < daynumber + 1; i++) {
			DayGrid dayGrid = new DayGrid();
			// Compares against the field calendar, which is today, and not the parameter, so only
			// today's cell in today's month is flagged.
			if (i == this.calendar.get(Calendar.DAY_OF_MONTH)
					&& this.calendar.get(Calendar.YEAR) == calendar
							.get(Calendar.YEAR)
					&& this.calendar.get(Calendar.MONTH) == calendar
							.get(Calendar.MONTH)) {
				dayGrid.setIstoday(true);
			}
			dayGrid.setDay(i + "");
			for (int j = 0; j < list2.size(); j++) {
				// Entry days are stored as strings and parsed here, so each saved day must be a
				// decimal number.
				if (i == Integer.parseInt(list2.get(j).getDay())
						&& list2.get(j).getYear() == calendar.get(Calendar.YEAR)
						&& list2.get(j).getMonth() == calendar
								.get(Calendar.MONTH) + 1) {
					dayGrid.setIsadd(true);
					break;
				}
			}
			Grids.add(dayGrid);
		}
		// Pads the grid so the last row of 7 is full: for example 7 headers + 3 blanks + 31 days =
		// 41, so 1 empty cell is added to reach 42. Totals of exactly 35, 42 or 49 already fill
		// their rows. The padding is added to list, which is the list every caller passes in.
		if (list.size() > 35 && list.size() < 42) {
			for (int i = list.size(); i < 42; i++) {
				list.add(new DayGrid());
			}
		} else if (list.size() > 42 && list.size() < 49) {
			for (int i = list.size(); i < 49; i++) {
				list.add(new DayGrid());
			}
		}
		// The label shows the month on screen along with the day of month the Calendar holds.
		tv.setText(calendar.get(Calendar.YEAR) + "."
				+ (calendar.get(Calendar.MONTH) + 1) + "."
				+ calendar.get(Calendar.DATE));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from request 11 with RESULT_OK are handled; the entry is rebuilt from the
		// extras and marked as having content.
		if (resultCode == RESULT_OK && requestCode == 11) {
			DayGrid dayGrid = new DayGrid();
			dayGrid.setDay(data.getStringExtra("day"));
			dayGrid.setMonth(data.getIntExtra("month", 0));
			dayGrid.setYear(data.getIntExtra("year", 0));
			dayGrid.setHour(data.getIntExtra("hour", 0));
			dayGrid.setMinute(data.getIntExtra("minute", 0));
			dayGrid.setTitle(data.getStringExtra("title"));
			dayGrid.setContent(data.getStringExtra("content"));
			dayGrid.setIsadd(true);
			DBDay dbDay = new DBDay();
			// For an edit, the existing id is set on the row, so createOrUpdate overwrites that
			// row.
			if (data.getBooleanExtra("havetime", false)) {
				dbDay.setId(data.getIntExtra("id", 0));
				dayGrid.setId(data.getIntExtra("id", 0));
			}
			dbDay.setDayid(ShareprefessUtill.getCickid(mContext));
			dbDay.setJson(JSON.toJSONString(dayGrid));
			try {
				databaseHelper.getmDayDao().createOrUpdate(dbDay);
				// After the save, the id now held by dbDay is copied onto the entry so that later
				// edits find the same row.
				dayGrid.setId(dbDay.getId());
				if (data.getBooleanExtra("havetime", false)) {
					// For an edit, the equal entry (as DayGrid's equals defines it) is removed and
					// the updated one is put first; a new entry is appended.
					list2.remove(dayGrid);
					list2.add(0, dayGrid);
				} else {
					list2.add(dayGrid);
				}
				if (data.getBooleanExtra("fromday", false)) {
					dayAdapter2.notifyDataSetChanged();
				} else {
					// Other edits rebuild the grid so the has-entries flags are current, then
					// refill the day list if a cell is selected; the sentinel 100 fails the size
					// check.
					setlist(list, calendar2, tv_date);
					adapter.notifyDataSetChanged();
					if (lastposition < list.size())
						setbelowlist(lastposition);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database helper opened in setdb.
		super.onDestroy();
		if (databaseHelper != null) {
			databaseHelper.close();
		}
	}

}

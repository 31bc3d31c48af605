/*
 * Robolectric tests that drive the doctor's main page and the screens it opens, checking what they
 * show against a test backend reached over HTTP and against the local database. Each test logs in
 * a doctor, starts an activity, clicks views and polls with waitFor until asynchronous loads land
 * before asserting. The doctor is either a seeded one or a fresh one registered through post.
 * Intents a click starts are taken with nextStarted and answered through receiveResult, so screens
 * exchange results in the order the app expects. Some tests point the bandle.server property at an
 * address that refuses connections to force failures, then set it back, because the property is
 * shared by every later test.
 */
package com.sollavan.bandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sollavan.bandle.chat.HuanjiaoSoucangActivity;
import com.sollavan.bandle.mainpage.*;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-21: main page, doctor profile, QR card and sharing, clinics, daily schedule, lab orders. */
public class MainPageJobsTest extends BandleTestBase {
	@Test
	public void mainPageShowsDoctorAndOpensScreens() throws Exception {
		loginAsDoctor("10001");
		MainActivity main = start(MainActivity.class, new Intent());
		// The profile fields are waited on only after ll_bt3 has been tapped.
		main.findViewById(R.id.ll_bt3).performClick();
		// The name and sex come joined as "name|sex". loaded rejects the loading placeholder, so
		// this waits for the fetched photo and not just any drawable.
		waitFor(() -> "王明|男".equals(text(main, R.id.tv_nameandsex)) && loaded(main.findViewById(R.id.iv_photo)));
		DatabaseHelper db = new DatabaseHelper(context);
		// The fetched profile must also be cached in the mpage table, in the row keyed by the
		// doctor id, with its clinic name inside the JSON.
		assertTrue(db.getmpage().queryForId("10001").getJson().contains("南山微笑口腔诊所"));
		db.close();
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], so a new
		// row needs its screen at the same index.
		int[] rows = { R.id.rl_phone, R.id.rl_code, R.id.rl_click, R.id.rl_huanjiao, R.id.rl_jiagong, R.id.rl_setting,
				R.id.iv_photo };
		Class<?>[] screens = { DayActivity.class, CodeActivity.class, ClickActivity.class,
				HuanjiaoSoucangActivity.class, JGQActivity.class, SettingActivity.class, DoctorActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Only the class name of the started intent is compared, so the target screen is never
			// created here.
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		// MainPageActivity holds the same page
		assertEquals("王明|男", text(start(MainPageActivity.class, new Intent()), R.id.tv_nameandsex));
	}

	// the name and "点击编辑" open the profile as the photo does
	@Test
	public void nameAndEditLabelOpenProfile() throws Exception {
		loginAsDoctor("10001");
		MainPageActivity page = start(MainPageActivity.class, new Intent());
		waitFor(() -> text(page, R.id.tv_nameandsex).startsWith("王明"));
		for (int id : new int[] { R.id.tv_nameandsex, R.id.tv_dianjibiangji }) {
			page.findViewById(id).performClick();
			Intent started = nextStarted(page);
			assertNotNull("the tap opened nothing", started);
			assertEquals(DoctorActivity.class.getName(), started.getComponent().getClassName());
			// The intent carries the whole profile as JSON under "json"; doctor.id inside it must
			// be the logged-in doctor.
			assertEquals("10001", JSON.parseObject(started.getStringExtra("json")).getJSONObject("doctor").getString("id"));
		}
	}

	// the page reloads the profile edited in the screen it opened, in
	// any host; a failed icon upload closes the progress dialog
	@Test
	public void pageReloadsEditedProfileAndClosesFailedUpload() throws Exception {
		// A fresh doctor is used because the name is changed on the backend, which would disturb
		// the seeded profile that other tests read.
		String id = freshDoctor();
		MainPageActivity page = start(MainPageActivity.class, new Intent());
		waitFor(() -> text(page, R.id.tv_nameandsex).contains("|"));
		page.findViewById(R.id.iv_photo).performClick();
		// The intent is kept so it can be answered later, as the profile screen would answer it.
		Intent opened = nextStarted(page);
		JSONObject dto = detail(id);
		dto.getJSONObject("doctor").put("name", "郑五");
		// The name is changed straight on the backend, so the page can only show it if it fetches
		// the profile again when the result arrives.
		post("/app/updateDoctorDetail.do", "doctorDtoJson", dto.toJSONString());
		// Returning RESULT_OK for the intent the photo tap opened is what makes the page reload.
		shadowOf(page).receiveResult(opened, Activity.RESULT_OK, new Intent());
		waitFor(() -> "郑五|男".equals(text(page, R.id.tv_nameandsex)));
		// Requests now go to port 1, where nothing answers, so the upload below fails.
		System.setProperty("bandle.server", "127.0.0.1:1");
		((MainPageFragment) page.getFragmentManager().findFragmentById(R.id.view_page))
				.posticon(File.createTempFile("t14", ".jpg"));
		// Taken right after posticon, so the wait watches the progress dialog this upload opened.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		System.setProperty("bandle.server", server.address());
	}

	@Test
	public void doctorProfileEditsEachField() throws Exception {
		// The edit helper types each value and waits until the matching info view shows it.
		String id = freshDoctor();
		DoctorActivity doc = start(DoctorActivity.class, new Intent().putExtra("json", detail(id).toJSONString()));
		edit(doc, R.id.rl_name, "周四", R.id.tv_nameinfo);
		edit(doc, R.id.rl_phone, "上海市徐汇区漕溪路4号", R.id.tv_phoneinfo);
		edit(doc, R.id.rl_hospital, "徐汇四号口腔", R.id.tv_hospitalinfo);
		doc.findViewById(R.id.rl_sex).performClick();
		// Choosing the female radio button must be saved as sex "2", as the backend check below
		// shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.radioFemale).performClick();
		waitFor(() -> "女".equals(text(doc, R.id.tv_sexinfo)));
		doc.findViewById(R.id.rl_zhiceng).performClick();
		// Row 2 of the title list is saved as level "2".
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog), 2);
		waitFor(() -> "主治医师".equals(text(doc, R.id.tv_zhichenginfo)));
		doc.findViewById(R.id.rl_zuanchang).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.lv_dialog);
		// populateItems lays out the list's rows; without it getChildAt finds no children to
		// click.
		shadowOf(list).populateItems();
		// Rows 5 and 8 are ticked; the info view later shows both names, separated by two spaces.
		list.getChildAt(5).findViewById(R.id.cb).performClick();
		list.getChildAt(8).findViewById(R.id.cb).performClick();
		picker.findViewById(R.id.bt_ensure).performClick();
		waitFor(() -> text(doc, R.id.tv_zuanchanginfo).contains("口腔"));
		JSONObject d = detail(id).getJSONObject("doctor");
		// The profile is read back from the backend, so this checks what was saved and not only
		// what the screen shows.
		assertEquals("周四|上海市徐汇区漕溪路4号|徐汇四号口腔|2|2", String.join("|", d.getString("name"), d.getString("address"),
				d.getString("orgName"), d.getString("sex"), d.getString("level")));
		// each ticked speciality comes back under its own name
		assertEquals("口腔颌面外科  口腔预防", text(doc, R.id.tv_zuanchanginfo));
		// an empty name is refused and the dialog stays
		doc.findViewById(R.id.rl_name).performClick();
		// The dialog opened by the name row; emptying its text and confirming must raise a toast
		// and leave the dialog open.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et)).setText("");
		dialog.findViewById(R.id.bt).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void doctorPhotoIsUploaded() throws Exception {
		String id = freshDoctor();
		DoctorActivity doc = start(DoctorActivity.class, new Intent().putExtra("json", detail(id).toJSONString()));
		doc.findViewById(R.id.rl_photo).performClick();
		// Choosing the "相册" entry in the popup must start an ACTION_PICK intent.
		clickText(latestPopup().getContentView(), "相册");
		Intent gallery = nextStarted(doc);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(doc).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Confirming the dialog shown after the pick starts the crop intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick(); // crop it
		Intent crop = nextStarted(doc);
		byte[] photo = "t4 photo bytes".getBytes("UTF-8");
		// Known bytes are written to the file named by the crop intent's EXTRA_OUTPUT, so the
		// uploaded icon can be compared byte for byte.
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(photo);
		out.close();
		shadowOf(doc).receiveResult(crop, Activity.RESULT_OK, new Intent());
		String[] icon = new String[1];
		// The one-element array lets the lambda keep the last URL it read. The wait ends once the
		// backend's icon URL ends in /icon_<id>.jpg; for id 42 that is ".../icon_42.jpg".
		waitFor(() -> (icon[0] = detail(id).getJSONObject("doctor").getString("icon")).endsWith("/icon_" + id + ".jpg"));
		// The icon is downloaded from the backend and must equal the written bytes exactly.
		assertTrue(Arrays.equals(photo, new URL(icon[0]).openStream().readAllBytes()));
		// a failed upload closes the progress dialog and says so
		System.setProperty("bandle.server", "127.0.0.1:1");
		doc.findViewById(R.id.rl_photo).performClick();
		clickText(latestPopup().getContentView(), "相册");
		shadowOf(doc).receiveResult(nextStarted(doc), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		shadowOf(doc).receiveResult(nextStarted(doc), Activity.RESULT_OK, new Intent());
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// A failed upload must end with this toast after the progress dialog closes.
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		System.setProperty("bandle.server", server.address());
	}

	// specialities saved for a profile that came without its speciality list
	@Test
	public void specialitiesSavedForProfileWithoutList() throws Exception {
		String id = freshDoctor();
		JSONObject dto = detail(id);
		// Removing the speciality key gives a profile that has no speciality list at all.
		dto.remove("speciality");
		// Type 5 opens the screen's speciality mode; the JSON extra gives it the profile to save
		// into.
		ZhichengAcitivity z = start(ZhichengAcitivity.class,
				new Intent().putExtra("type", 5).putExtra("json", dto.toJSONString()));
		ListView list = (ListView) z.findViewById(R.id.lv_zuanchang);
		shadowOf(list).populateItems();
		// Row 1 is ticked; the backend afterwards holds it as the first speciality, with id "2".
		list.getChildAt(1).findViewById(R.id.cb).performClick();
		z.findViewById(R.id.bt_titleright).performClick();
		// isFinishing shows the save finished and the screen closed itself.
		waitFor(() -> z.isFinishing());
		assertEquals("2", detail(id).getJSONArray("speciality").getJSONObject(0).getString("id"));
		// the profile screen saves them the same way
		DoctorActivity doc = start(DoctorActivity.class, new Intent().putExtra("json", dto.toJSONString()));
		doc.findViewById(R.id.rl_zuanchang).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		list = (ListView) picker.findViewById(R.id.lv_dialog);
		shadowOf(list).populateItems();
		list.getChildAt(5).findViewById(R.id.cb).performClick();
		picker.findViewById(R.id.bt_ensure).performClick();
		waitFor(() -> "口腔颌面外科".equals(text(doc, R.id.tv_zuanchanginfo)));
	}

	@Test
	public void zhichengSavesOneField() throws Exception {
		String id = freshDoctor();
		// Type 1 edits the name through et_bd.
		ZhichengAcitivity z = start(ZhichengAcitivity.class,
				new Intent().putExtra("type", 1).putExtra("json", detail(id).toJSONString()));
		((EditText) z.findViewById(R.id.et_bd)).setText("吴四");
		z.findViewById(R.id.bt_titleright).performClick();
		waitFor(() -> z.isFinishing());
		// The screen must close with RESULT_OK so its caller reloads.
		assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
		assertEquals("吴四", detail(id).getJSONObject("doctor").getString("name"));
	}

	@Test
	public void qrCardSharesToQqQzoneAndWechat() throws Exception {
		loginAsDoctor("10001");
		MainPageActivity page = start(MainPageActivity.class, new Intent());
		waitFor(() -> text(page, R.id.tv_nameandsex).startsWith("王明"));
		page.findViewById(R.id.rl_code).performClick();
		// share tapped before the QR picture has come, and again after
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		// Started from the intent the rl_code tap produced, so the screen gets the same extras the
		// page sent.
		CodeActivity code = start(CodeActivity.class, nextStarted(page));
		code.findViewById(R.id.bt_titleright).performClick();
		// The share sheet opened before the picture arrived is dismissed without a choice; the
		// screen must survive that.
		latestPopup().dismiss();
		ImageLoader.getInstance().resume();
		assertEquals("王明", text(code, R.id.tv_name));
		assertEquals("副主任医师|南山微笑口腔诊所", text(code, R.id.tv_infor));
		waitFor(() -> loaded(code.findViewById(R.id.iv_code)));
		// The share lists are counted first, so the entries added by this run are read at those
		// indexes.
		int qq = Tencent.qqShares.size(), qzone = Tencent.qzoneShares.size(), wx = WXAPIFactory.sentReqs.size();
		code.findViewById(R.id.bt_titleright).performClick();
		View sheet = latestPopup().getContentView();
		// The buttons are tapped in order: QQ, Qzone, then the two WeChat targets. The WeChat taps
		// each send one request, hence wx + 2.
		for (int id : new int[] { R.id.bt_qq, R.id.bt_qzone, R.id.bt_weixin, R.id.bt_wline }) {
			sheet.findViewById(id).performClick();
		}
		Bundle toQq = Tencent.qqShares.get(qq), toQzone = Tencent.qzoneShares.get(qzone);
		assertEquals("推荐牙医王明", toQq.getString("title"));
		assertTrue(toQq.getString("targetUrl").endsWith("doctorId=10001"));
		// The shared image is a local file that must not be empty.
		assertTrue(new File(toQq.getString("imageLocalUrl")).length() > 0);
		// Qzone must reuse the same local image file as the QQ share.
		assertEquals(toQq.getString("imageLocalUrl"), toQzone.getStringArrayList("imageUrl").get(0));
		assertEquals(wx + 2, WXAPIFactory.sentReqs.size());
		SendMessageToWX.Req chat = WXAPIFactory.sentReqs.get(wx), timeline = WXAPIFactory.sentReqs.get(wx + 1);
		assertEquals(0, chat.scene);
		// The first WeChat request goes to a chat (scene 0) and the second to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals("推荐牙医王明", timeline.message.title);
		assertTrue(chat.message.mediaObject.webpageUrl.endsWith("doctorId=10001") && chat.message.thumbData.length > 0);
	}

	@Test
	public void clinicsSearchHistoryAndBound() throws Exception {
		loginAsDoctor("10001");
		ClickActivity clinics = start(ClickActivity.class, new Intent());
		// Searching with an empty keyword is refused with a toast.
		clinics.findViewById(R.id.bt_seeeeee).performClick();
		assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) clinics.findViewById(R.id.et_sea)).setText("诊所");
		clinics.findViewById(R.id.bt_seeeeee).performClick();
		ListView found = (ListView) clinics.findViewById(R.id.lv_click);
		// The adapter is set only once the search results arrive.
		waitFor(() -> found.getAdapter() != null);
		// Each clinic row gives its name and address, so three clinics give six fields.
		assertEquals("南山微笑口腔诊所|深圳市南山区科技园路18号|罗湖贝齿口腔诊所|深圳市罗湖区东门路66号|宝安德仁口腔诊所|深圳市宝安区新安路9号|",
				rowTexts(found));
		clinics.findViewById(R.id.bt_titleright).performClick();
		View menu = latestPopup().getContentView();
		clickText(menu, "查看历史");
		// started polls rather than taking the intent at once, because the history intent may not
		// exist yet when the click returns.
		ClickHistoryActivity history = start(ClickHistoryActivity.class, started(clinics));
		assertEquals("申请历史", text(history, R.id.tv_titlecenter));
		assertEquals("福田康美口腔门诊部|申请中|南山微笑口腔诊所|已绑定|罗湖贝齿口腔诊所|申请中|",
				rowTexts((ListView) history.findViewById(R.id.lv_clickhistory)));
		// The popup opened earlier is reused for the second choice.
		clickText(menu, "查看已绑定");
		ClickHistoryActivity bound = start(ClickHistoryActivity.class, started(clinics));
		assertEquals("已绑定诊所", text(bound, R.id.tv_titlecenter));
		assertEquals("南山微笑口腔诊所|已绑定|", rowTexts((ListView) bound.findViewById(R.id.lv_clickhistory)));
		// a history query that fails closes the progress dialog
		System.setProperty("bandle.server", "127.0.0.1:1");
		// The same menu entry with the backend unreachable; the failed query must still close its
		// progress dialog.
		clickText(menu, "查看历史");
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		System.setProperty("bandle.server", server.address());
	}

	@Test
	public void scheduleAddsEntryOnMarkedDay() throws Exception {
		// A doctor id used only here, so dayRows counts this test's rows alone.
		loginAsDoctor("t4-day");
		DayActivity day = start(DayActivity.class, new Intent());
		day.findViewById(R.id.bt_titleright).performClick();
		// Adding an entry before a day is picked is refused with a toast.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) day.findViewById(R.id.gv);
		// The cell index is kept so the marker on that cell can be checked after saving.
		int cell = pickDay(day, "15");
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. Nothing is zero-padded, so March gives
		// "<year>.3.15".
		String date = now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + ".15";
		assertEquals(date, text(day, R.id.tv_date));
		day.findViewById(R.id.bt_titleright).performClick();
		Intent request = nextStarted(day);
		AddDayActivity add = start(AddDayActivity.class, request);
		add.findViewById(R.id.bt_titleright).performClick();
		// The title is checked before the content, so an empty form reports the title first.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_title)).setText("种植复查");
		add.findViewById(R.id.bt_titleright).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("李华 46");
		add.findViewById(R.id.tv_timeinfor).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 14 and 30 give the "14:30" the entry row shows later.
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.bt_titleright).performClick();
		// A complete form closes the screen at once.
		assertTrue(add.isFinishing());
		// The result of the add screen is handed back, as the framework would on return.
		shadowOf(day).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		// The saved day's cell is rendered again from the adapter, and its tv_yuandian marker must
		// now be visible.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(cell, null, grid).findViewById(R.id.tv_yuandian).getVisibility());
		// An entry row reads date|time|title|content.
		assertEquals(date + "|14:30|种植复查|李华 46|", rowTexts((ListView) day.findViewById(R.id.lv_day)));
		// bt_richeng shows the entries in a second list, lv_daydate, which must list the same
		// entry.
		day.findViewById(R.id.bt_richeng).performClick();
		assertEquals(date + "|14:30|种植复查|李华 46|", rowTexts((ListView) day.findViewById(R.id.lv_daydate)));
		// Exactly one row must be stored for this doctor.
		assertEquals(1, dayRows("t4-day").size());
	}

	// a new entry edited again in the same visit updates its row
	@Test
	public void scheduleEntryEditedAgainKeepsOneRow() throws Exception {
		loginAsDoctor("t4-edit");
		DayActivity day = start(DayActivity.class, new Intent());
		pickDay(day, "20");
		day.findViewById(R.id.bt_titleright).performClick();
		save(day, nextStarted(day), "洗牙");
		// Tapping the new entry reopens it for editing.
		clickRow((ListView) day.findViewById(R.id.lv_day), 0);
		// an entry opened from either list shows its whole date
		Calendar now = Calendar.getInstance();
		String date = now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + ".20";
		Intent reopen = nextStarted(day);
		// The "addday" extra carries the full year.month.day date, not just the day.
		assertEquals(date, reopen.getStringExtra("addday"));
		// Saving again must update the existing row, not add a second one.
		save(day, reopen, "洗牙改期");
		List<DBDay> rows = dayRows("t4-edit");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).getJson().contains("洗牙改期"));
		day.findViewById(R.id.bt_richeng).performClick();
		clickRow((ListView) day.findViewById(R.id.lv_daydate), 0);
		// Opening the entry from the second list must give the same full date.
		assertEquals(date, nextStarted(day).getStringExtra("addday"));
	}

	// the last day of a seven-row month picked, then a shorter month shown
	@Test
	public void scheduleLateDayThenShorterMonth() throws Exception {
		loginAsDoctor("t14-day");
		DayActivity day = start(DayActivity.class, new Intent());
		GridView grid = (GridView) day.findViewById(R.id.gv);
		// 49 cells means seven rows of seven; the loop moves forward until it reaches such a
		// month.
		while (grid.getAdapter().getCount() < 49) {
			day.findViewById(R.id.bt_nextmonth).performClick();
		}
		int last = 48;
		// Walks back from the last cell past blank ones, to the month's last day.
		while (texts(grid.getAdapter().getView(last, null, grid).findViewById(R.id.tv_day)).trim().isEmpty()) {
			last--;
		}
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		String date = text(day, R.id.tv_date);
		// Moves on until the grid needs 42 cells or fewer, a month with fewer rows.
		while (grid.getAdapter().getCount() > 42) {
			day.findViewById(R.id.bt_nextmonth).performClick();
		}
		day.findViewById(R.id.bt_titleright).performClick();
		Intent request = nextStarted(day);
		// The picked date must survive the month change and reach the add screen unchanged.
		assertEquals(date, request.getStringExtra("addday"));
		save(day, request, "复诊");
		assertEquals(1, dayRows("t14-day").size());
		// Picking a day in the shorter month must still work after the late pick.
		pickDay(day, "1");
		assertTrue(text(day, R.id.tv_date).endsWith(".1"));
	}

	@Test
	public void labOrdersSortFilterAndSearch() throws Exception {
		loginAsDoctor("10001");
		JGQActivity jgq = start(JGQActivity.class, new Intent());
		ListView orders = (ListView) jgq.findViewById(R.id.lv_jiagongjian);
		waitFor(() -> orders.getAdapter() != null);
		// Orders come in ascending order number on first load.
		assertEquals("[JG20001, JG20002, JG20003, JG20004]", orderNos(orders));
		View first = orders.getAdapter().getView(0, null, orders);
		// Each order row holds its own nested list, which must be laid out before its text can be
		// read.
		shadowOf((ListView) first.findViewById(R.id.lv)).populateItems();
		// Line breaks become "|" so the regex can check that patient, status, lab and item appear
		// in that order.
		assertTrue(texts(first).replace('\n', '|').matches(".*李华\\|.*未出件\\|.*深圳精工义齿加工厂\\|.*全瓷冠\\|.*"));
		// Sort option 1 reverses the order.
		pick(jgq, R.id.bt_sort, 1);
		assertEquals("[JG20004, JG20003, JG20002, JG20001]", orderNos(orders));
		pick(jgq, R.id.bt_status, 1);
		// Status options 1 and 2 split the four orders into two disjoint pairs.
		assertEquals("[JG20002, JG20004]", orderNos(orders));
		pick(jgq, R.id.bt_status, 2);
		assertEquals("[JG20001, JG20003]", orderNos(orders));
		// a sort keeps the status filter
		pick(jgq, R.id.bt_sort, 0);
		assertEquals("[JG20001, JG20003]", orderNos(orders));
		// advanced search
		jgq.findViewById(R.id.bt_titleright).performClick();
		Intent request = nextStarted(jgq);
		GaojiActivity search = start(GaojiActivity.class, request);
		search.findViewById(R.id.bt_titleright).performClick();
		// Submitting with no dates is refused, and the end-date year is reported first.
		assertEquals("请选择结束日期-年", ShadowToast.getTextOfLatestToast());
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		// The range runs from 100 days ago to today; ll1 sets the start and ll2 the end.
		from.add(Calendar.DATE, -100);
		for (Calendar c : new Calendar[] { from, to }) {
			search.findViewById(c == from ? R.id.ll1 : R.id.ll2).performClick();
			DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
			date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		PopupWindow before = latestPopup();
		search.findViewById(R.id.bt_jiagongc).performClick();
		// The lab list popup appears only after its data loads, so the wait is for a popup other
		// than the one seen before.
		waitFor(() -> latestPopup() != before);
		clickText(latestPopup().getContentView(), "深圳精工义齿加工厂");
		pick(search, R.id.bt_zuangtai, 2);
		((EditText) search.findViewById(R.id.et_dingdanhao)).setText("JG2000");
		((EditText) search.findViewById(R.id.et_huanze)).setText("赵敏");
		((EditText) search.findViewById(R.id.et_xiangmu)).setText("冠");
		search.findViewById(R.id.bt_titleright).performClick();
		waitFor(() -> search.isFinishing());
		// Returning the search screen's result makes the order list reload with its criteria.
		shadowOf(jgq).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// idle runs the pending main-thread work so the list shows the reload.
		idle();
		// Only one order meets all the criteria together.
		assertEquals("[JG20008]", orderNos(orders));
		// a load shows its rows unsorted and unfiltered, and the buttons say so
		assertEquals("时间倒序|全部状态", text(jgq, R.id.bt_sort) + "|" + text(jgq, R.id.bt_status));
	}

	// the period list asks for 15 / 30 / 60 / 90 days
	@Test
	public void labOrdersPeriodsAskTheirSpans() throws Exception {
		loginAsDoctor("10001");
		relay(null);
		JGQActivity jgq = start(JGQActivity.class, new Intent());
		ListView orders = (ListView) jgq.findViewById(R.id.lv_jiagongjian);
		waitFor(() -> orders.getAdapter() != null);
		// JG20008 came in 58 days ago, JG20010 88 days ago
		String[] shown = { "六十天内", "九十天内" }, oldest = { "JG20008]", "JG20010]" };
		for (int i = 0; i < 2; i++) {
			// The count is taken anew each pass, so the wait ends only when this pick has reloaded
			// the list.
			int before = orders.getAdapter().getCount();
			// Rows 2 and 3 of the period list are sixty and ninety days.
			pick(jgq, R.id.bt_time, i + 2);
			waitFor(() -> orders.getAdapter().getCount() != before);
			assertEquals(shown[i], text(jgq, R.id.bt_time));
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DATE, i == 0 ? -60 : -90);
			// The last request sent must ask from midnight, that many days back; 60 days before
			// the 10th of a month falls in the month two months earlier.
			String last = requests.get(requests.size() - 1);
			assertTrue(last, last.contains("startInDate=" + new SimpleDateFormat("yyyy-MM-dd").format(start.getTime())
					+ " 00:00:00"));
			// The oldest order inside each span must come last in the list.
			assertTrue(orderNos(orders).endsWith(oldest[i]));
		}
	}

	/** Registers a new doctor straight at the backend and logs him in; answers his id. */
	private String freshDoctor() throws Exception {
		// "147" plus the last eight digits of nanoTime, zero-padded, gives an eleven-digit phone
		// that differs each call; 12345 gives "14700012345".
		String phone = "147" + String.format("%08d", System.nanoTime() % 100000000L);
		// The new doctor's id is read from returnValue.id of the registration reply.
		String id = post("/app/regist.do", "phone", phone, "password", "t4pass").getJSONObject("returnValue").getString("id");
		loginAsDoctor(id);
		return id;
	}

	private static JSONObject detail(String id) throws Exception {
		// Answers the whole profile DTO, with doctor and speciality keys, as the app receives it.
		return post("/app/showDoctorDetail.do", "id", id);
	}

	private static JSONObject post(String path, String... pairs) throws Exception {
		// Opens a connection to the test backend; setDoOutput makes it send a POST body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + path).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// pairs alternate name and value, so an odd count throws on the missing value. Only values
		// are URL-encoded: ("phone", "1 2") becomes "phone=1+2".
		for (int i = 0; i < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The reply is read as UTF-8 JSON; an error status makes getInputStream throw instead.
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** Opens a one-line edit dialog of the profile, types the value and waits until the screen shows it. */
	private static void edit(DoctorActivity doc, int row, String value, int shown) throws Exception {
		doc.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et)).setText(value);
		dialog.findViewById(R.id.bt).performClick();
		// Waits for the screen because the dialog's value reaches the info view only after the
		// save.
		waitFor(() -> value.equals(text(doc, shown)));
	}

	/** Taps the calendar cell of the day in the shown month; answers its position. */
	private static int pickDay(DayActivity day, String dayOfMonth) {
		GridView grid = (GridView) day.findViewById(R.id.gv);
		// The search starts at cell 7, skipping the grid's first row, and compares trimmed day
		// text.
		int i = 7;
		while (!dayOfMonth.equals(texts(grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_day)).trim())) {
			i++;
		}
		// The cell is clicked through the grid so the activity's item listener runs with its
		// position.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return i;
	}

	/** Fills the entry screen the schedule opened, submits it and hands its result back. */
	private static void save(DayActivity day, Intent request, String title) {
		// Started from the schedule's own request intent, so the date it carries is kept.
		AddDayActivity add = start(AddDayActivity.class, request);
		((EditText) add.findViewById(R.id.et_title)).setText(title);
		((EditText) add.findViewById(R.id.et_content)).setText("赵敏");
		add.findViewById(R.id.bt_titleright).performClick();
		// Returns the add screen's result intent, as the framework would when it closes.
		shadowOf(day).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
	}

	private List<DBDay> dayRows(String doctor) throws Exception {
		// A fresh helper is closed in finally even if the query throws; rows match when column
		// dayid equals the doctor id.
		DatabaseHelper db = new DatabaseHelper(context);
		try {
			return db.getmDayDao().queryForEq("dayid", doctor);
		} finally {
			db.close();
		}
	}

	/** Opens the drop-down of the button and picks the row. */
	private static void pick(Activity activity, int button, int row) {
		// The drop-down opens as the latest popup; its list is lv.
		activity.findViewById(button).performClick();
		clickRow((ListView) latestPopup().getContentView().findViewById(R.id.lv), row);
	}

	/** Whether the image view shows a fetched picture rather than the loading placeholder. */
	private static boolean loaded(View image) {
		// A drawable counts as loaded only if it is a bitmap and was not made from the loading
		// resource.
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() != R.drawable.loading;
	}

	private static PopupWindow latestPopup() {
		// Takes the latest popup of the whole application, whichever activity opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent started(Activity activity) throws Exception {
		// The one-element array lets the lambda keep the intent it took.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(activity)) != null);
		return next[0];
	}

	private static String text(Activity activity, int id) {
		// The text is trimmed so padding in layouts does not affect comparisons.
		return texts(activity.findViewById(id)).trim();
	}

	private static void clickRow(ListView list, int row) {
		// Rows are laid out first so getChildAt can return the clicked row's view.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
	}

	/** Clicks the first view below root that shows this text. */
	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Text matching is left to findViewsWithText; the first match is clicked, and none found
		// throws.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The texts of every row of the list, joined by "|". */
	private static String rowTexts(ListView list) {
		// Rows are joined without a separator, so the expected strings rely on each row's text
		// ending in a line break, which becomes "|".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', '|'));
		}
		return sb.toString();
	}

	private static String orderNos(ListView list) {
		// List.toString gives the "[A, B]" form the assertions compare against.
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			nos.add(texts(list.getAdapter().getView(i, null, list).findViewById(R.id.tv_dingdanhaoinfor)).trim());
		}
		return nos.toString();
	}
}

/*
 * Drives the app's patient-education, patient-list, patient-detail and medical-record screens
 * under Robolectric against a live test server, so data written by one test stays for later ones.
 * Tests start activities, click views, and read the dialogs, popups and toasts that appear. They
 * also call the server directly through post, either to set up records before a screen opens or to
 * check what a screen saved. Shared helpers turn each step of the UI into one call: finding a row
 * by its text, answering a confirm dialog, typing into a one-field dialog, and filling a record
 * section with a cropped gallery picture.
 */
package com.sollavan.bandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavan.bandle.adreebook.AddBingliActivity;
import com.sollavan.bandle.adreebook.BingliListActivity;
import com.sollavan.bandle.adreebook.DBAdress;
import com.sollavan.bandle.adreebook.EditImageAndTextActivity;
import com.sollavan.bandle.adreebook.PSActivity;
import com.sollavan.bandle.adreebook.UserInforActivity;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.chat.ChatActivity;
import com.sollavan.bandle.chat.ChatHistroy;
import com.sollavan.bandle.chat.HuanjiaoDetailActivity;
import com.sollavan.bandle.chat.HuanjiaoKuActivity;
import com.sollavan.bandle.chat.HuanjiaoListActivity;
import com.sollavan.bandle.chat.HuanjiaoSoucangActivity;
import com.sollavan.bandle.utilandviews.Dialog_adress;
import com.sollavan.bandle.utilandviews.PullToRefreshView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-15: patient education, patients and search, patient details, medical records. */
public class PatientJobsTest extends BandleTestBase {
	/**
	 * Counter appended by unique, so two calls within the same millisecond still differ.
	 */
	private static int sCount;

	/** A value no other test has used (the server outlives the test). */
	private static String unique(String prefix) {
		// Joins the prefix, the last five digits of the clock and the counter; for example, a
		// clock ending in 12345 on the first call with "K" gives "K12345_1".
		return prefix + System.currentTimeMillis() % 100000 + "_" + ++sCount;
	}

	/** Posts through the app's HttpHelper (with a file: multipart) and answers the server's JSON. */
	private JSONObject post(File file, String url, String... kv) throws Exception {
		// kv holds alternating keys and values, so it must have an even length; an odd one fails
		// on kv[i + 1].
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		String[] answer = new String[1];
		// Either callback fills the one-element array, which ends the wait below; an error becomes
		// "{}", so saveRecord then throws on the missing returnValue while record answers null.
		HttpHelper.HttpCallback callback = new HttpHelper.HttpCallback() {
			public void onSuccess(String response) {
				answer[0] = response;
			}

			public void onError(String error) {
				answer[0] = "{}";
			}
		};
		if (file == null) {
			HttpHelper.post(context, map, url, callback);
		} else {
			HttpHelper.postFile(context, url, file, map, callback);
		}
		// Blocks until a callback has run; the HTTP answer arrives asynchronously, so reading
		// answer[0] earlier would see null.
		waitFor(() -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	private String saveRecord(String patient, String number, String illness) throws Exception {
		// Creates an open record for the patient and returns the id the server assigned, which
		// later calls use to fetch or delete it.
		return post(null, "203.0.113.10/oauth/saveMedicalHistory.do", "createUserId", "10001", "patientId", patient,
				"medicalNumber", number, "description", "复诊", "illnessDesc", illness, "openFlag", "true")
				.getJSONObject("returnValue").getString("id");
	}

	private JSONObject record(String id) throws Exception {
		// Null when the record no longer exists or the request failed, because optJSONObject
		// tolerates a missing returnValue.
		return post(null, "203.0.113.10/oauth/getMedicalHistory.do", "id", id).optJSONObject("returnValue");
	}

	private void setContact(String user, String noteName, String remark, String age) throws Exception {
		// Writes the contact fields straight to the server; tests call it at their end to reset a
		// contact they edited through the UI.
		post(null, "203.0.113.10/app/updateDoctorContact.do", "meId", "10001", "userId", user, "noteName", noteName,
				"remark", remark, "age", age);
	}

	private static File picture(File file) throws Exception {
		// Writes a few fixed bytes so the file exists and is not empty when it is uploaded or read
		// back as a cropped picture.
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9 });
		return file;
	}

	private static void click(Activity a, int id) {
		// Fails the test if the view has no click listener, since performClick then returns false.
		assertTrue(a.findViewById(id).performClick());
	}

	private static String text(Object screen, int id) {
		// screen must be an Activity or a Dialog; anything else fails the cast.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Intent started(Activity a, Class<?> type) {
		// Runs pending main-thread work first, so the startActivity call made by the click has
		// been recorded.
		idle();
		Intent intent = nextStarted(a);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void awaitToast(String text) throws Exception {
		// Polls until the newest toast has exactly this text; an older toast with the same text
		// also satisfies it, which is why submitFails resets toasts first.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The view in the popup window shown last. */
	private static View popup(int id) {
		// Reads the popup the application shadow saw last, so it must be called right after the
		// click that opens the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The position of the first row showing the text, or -1. */
	private static int row(AdapterView<?> list, String text) {
		// Builds each row fresh through the adapter with no recycled view, so rows scrolled off
		// screen are checked too; a missing adapter gives -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// Guards against a -1 from row, so a missing entry fails here rather than with an odd
		// adapter error.
		assertTrue(position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
	}

	/** Long-presses the row; answers the confirm dialog after checking its question. */
	private static Dialog longPress(AdapterView<?> list, int position, String question) {
		// Calls the long-click listener directly with a null view; the listener must accept that
		// and return true.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The question text confirms that the dialog just opened is the delete confirmation and
		// not an older one.
		assertEquals(question, text(dialog, R.id.tv));
		return dialog;
	}

	/** Types into the one-field dialog (Diglog_editext) the row opens and confirms it. */
	private static Dialog typeInDialog(Activity a, int row, String text) {
		// The dialog is returned still open so a caller can retype after a rejected value, as the
		// age test does.
		click(a, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et)).setText(text);
		dialog.findViewById(R.id.bt).performClick();
		return dialog;
	}

	/** Picks an item of the title's "more" drop-down. */
	private static void menu(Activity a, String item) {
		click(a, R.id.bt_titleright);
		ListView items = (ListView) popup(R.id.lv);
		clickRow(items, row(items, item));
	}

	/** Fills a record section in EditImageAndTextActivity: text and maybe a gallery picture, cropped. */
	private static void section(AddBingliActivity add, int row, String text, boolean picture) throws Exception {
		click(add, row);
		Intent intent = started(add, EditImageAndTextActivity.class);
		EditImageAndTextActivity edit = start(EditImageAndTextActivity.class, intent);
		((EditText) edit.findViewById(R.id.et)).setText(text);
		if (picture) {
			click(edit, R.id.iv);
			// The first button of the picture-source popup is expected to be the gallery choice,
			// which the following assertEquals checks.
			TextView gallery = (TextView) ((ViewGroup) popup(R.id.llyt_btn_container)).getChildAt(0);
			assertEquals("相册", gallery.getText().toString());
			gallery.performClick();
			Intent pick = nextStarted(edit);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Answers the gallery pick with a content Uri; the screen then asks whether to crop.
			shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
			Dialog crop = ShadowDialog.getLatestDialog();
			assertEquals("您需要裁剪吗？", text(crop, R.id.tv));
			crop.findViewById(R.id.bt_ensure).performClick();
			Intent cropping = nextStarted(edit);
			// The crop request names its output file; the test writes that file itself, since no
			// cropper runs, before reporting success.
			picture(new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(edit).receiveResult(cropping, Activity.RESULT_OK, null);
		}
		// Shared by both paths, so a text-only section is also passed back to the record screen.
		done(add, intent, edit);
	}

	/** Taps "完成" and hands the section back to the record screen. */
	private static void done(AddBingliActivity add, Intent intent, EditImageAndTextActivity edit) {
		click(edit, R.id.bt_titleright);
		assertTrue(edit.isFinishing());
		// Hands the edit screen's result back to the record screen by hand, since Robolectric does
		// not deliver it on its own.
		shadowOf(add).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Taps submit; the record screen says the save failed and closes without OK. */
	private static void submitFails(AddBingliActivity add) throws Exception {
		// Clears earlier toasts so the wait below only matches a toast shown by this submit.
		ShadowToast.reset();
		click(add, R.id.bt_titleright);
		awaitToast("上传失败");
		waitFor(add::isFinishing);
		// The progress dialog shown while saving must be closed once the failure is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
	}

	private static void pull(Runnable listener) {
		listener.run();
		// Moves the main looper one second ahead so the delayed work started by the refresh
		// callback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Browses one education category with paging and refresh, then adds an article to favourites
	 * twice, tries sending it, and deletes it from the favourites screen.
	 */
	@Test
	public void educationBrowsePagesAndFavourites() throws Exception {
		// a fresh doctor: his favourites are his own, and he has no patients
		loginAsDoctor(post(null, "203.0.113.10/app/regist.do", "phone", unique("156"), "password", "pw1111")
				.getJSONObject("returnValue").getString("id"));
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.ll_bt3);
		idle();
		click(main, R.id.rl_huanjiao);
		// Kept as a controller so the favourites screen can later be paused and resumed, which
		// reloads its list.
		ActivityController<HuanjiaoSoucangActivity> favourites = Robolectric.buildActivity(
				HuanjiaoSoucangActivity.class, started(main, HuanjiaoSoucangActivity.class)).setup();
		HuanjiaoSoucangActivity fav = favourites.get();
		ListView favList = (ListView) fav.findViewById(R.id.lv);
		// The empty-list view appears once loading finishes with no favourites.
		waitFor(() -> fav.findViewById(R.id.rl_pl).getVisibility() == View.VISIBLE);
		assertEquals(0, favList.getAdapter().getCount());

		click(fav, R.id.rl_huanjiaoku);
		HuanjiaoListActivity types = start(HuanjiaoListActivity.class, started(fav, HuanjiaoListActivity.class));
		click(types, R.id.rl_zongzhiya);
		HuanjiaoKuActivity ku = start(HuanjiaoKuActivity.class, started(types, HuanjiaoKuActivity.class));
		ListView kuList = (ListView) ku.findViewById(R.id.lv);
		waitFor(() -> kuList.getAdapter() != null);
		// The first page holds 20 articles; a footer pull loads the remaining 2, and a header pull
		// reloads only the first page.
		assertEquals(20, kuList.getAdapter().getCount());
		PullToRefreshView pull = (PullToRefreshView) ku.findViewById(R.id.main_pull_refresh_view);
		pull(() -> ku.onFooterRefresh(pull));
		waitFor(() -> kuList.getAdapter().getCount() == 22);
		assertEquals(21, row(kuList, "种植牙可以做核磁共振吗"));
		pull(() -> ku.onHeaderRefresh(pull));
		waitFor(() -> kuList.getAdapter().getCount() == 20);

		clickRow(kuList, row(kuList, "种植牙的日常清洁"));
		HuanjiaoDetailActivity detail = start(HuanjiaoDetailActivity.class, started(ku, HuanjiaoDetailActivity.class));
		assertEquals("http://" + server.address() + "/kb/9",
				shadowOf((WebView) detail.findViewById(R.id.wb)).getLastLoadedUrl());
		menu(detail, "收藏");
		awaitToast("收藏成功");
		// The second favourite attempt must be refused as a duplicate.
		menu(detail, "收藏");
		awaitToast("您已经收藏过这篇文章");
		// Sending needs a patient, and a newly registered doctor has none, so a toast reports that
		// instead.
		menu(detail, "发送");
		awaitToast("您还没有添加患者哦");

		// Resuming reloads favourites, so the article just saved appears as row 0.
		favourites.pause().resume();
		waitFor(() -> row(favList, "种植牙的日常清洁") == 0);
		clickRow(favList, 0);
		assertEquals("9", started(fav, HuanjiaoDetailActivity.class).getStringExtra("kbid"));
		longPress(favList, 0, "您确定要删除吗？").findViewById(R.id.bt_ensure).performClick();
		awaitToast("删除成功");
		waitFor(() -> favList.getAdapter().getCount() == 0);
	}

	/**
	 * Sends an article opened from the main page to a patient chosen in the address dialog and
	 * checks that the chat shows it and that it is stored locally.
	 */
	@Test
	public void educationSentFromMainPageToAPickedPatient() throws Exception {
		loginAsDoctor("10001");
		HuanjiaoKuActivity ku = start(HuanjiaoKuActivity.class, new Intent(context, HuanjiaoKuActivity.class)
				.putExtra("id", "3").putExtra("isfrommainpage", true));
		ListView kuList = (ListView) ku.findViewById(R.id.lv);
		waitFor(() -> row(kuList, "隐形矫正") >= 0);
		clickRow(kuList, row(kuList, "隐形矫正"));
		HuanjiaoDetailActivity detail = start(HuanjiaoDetailActivity.class, started(ku, HuanjiaoDetailActivity.class));
		menu(detail, "发送");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_adress);
		ListView patients = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		clickRow(patients, row(patients, "陈同学"));
		Intent intent = started(detail, ChatActivity.class);
		assertEquals("20003", intent.getStringExtra("openid"));

		ChatActivity chat = start(ChatActivity.class, intent);
		ListView messages = (ListView) chat.findViewById(R.id.lv_chatdetail);
		waitFor(() -> row(messages, "隐形矫正") >= 0);
		List<ChatHistroy> stored = new DatabaseHelper(context).getChatHistoryDao().queryForEq("fromUserid", "20003");
		// The stored chat row records the message type and the patient's note name.
		assertEquals("news 陈同学", stored.get(0).getType() + " " + stored.get(0).getPsName());

		// a patient leaves the address book; sending again offers the new list
		java.lang.reflect.Field field = server.getClass().getDeclaredField("mContacts");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Object> contacts = (List<Object>) field.get(server);
		Object left;
		synchronized (server) {
			left = contacts.remove(0);
		}
		try {
			menu(detail, "发送");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_adress && ShadowDialog.getLatestDialog().isShowing());
			ListView fewer = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
			// One contact fewer than the four the list tests expect.
			assertEquals(3, fewer.getAdapter().getCount());
			clickRow(fewer, row(fewer, "陈同学"));
			assertEquals("20003", started(detail, ChatActivity.class).getStringExtra("openid"));
		} finally {
			// Puts the contact back at its old place so tests run later still see all four
			// patients.
			synchronized (server) {
				contacts.add(0, left);
			}
		}
	}

	/**
	 * Loads the patients tab, checks that the contact list is cached in the local database under
	 * the doctor's id, and filters the list by search text.
	 */
	@Test
	public void patientsTabListsCachesAndSearches() throws Exception {
		loginAsDoctor("10001");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.ll_bt2);
		ListView list = (ListView) main.findViewById(R.id.lv_adressbook);
		waitFor(() -> row(list, "陈同学") >= 0);
		assertEquals(4, list.getAdapter().getCount());
		DBAdress key = new DBAdress();
		key.setAdressid("10001");
		assertTrue(new DatabaseHelper(context).getmadressDao().queryForSameId(key).getJson().contains("陈晓东"));

		// by name, its pinyin, note name, its pinyin
		EditText search = (EditText) main.findViewById(R.id.et_search);
		// Pairs of search text and expected rows joined with "|": name, name pinyin, note name,
		// note-name pinyin, and a pinyin fragment matching two patients.
		String[] cases = { "张", "张丽", "zhang", "张丽", "同学", "陈同学", "tongxue", "陈同学", "li", "李先生|张丽" };
		for (int c = 0; c < cases.length; c += 2) {
			search.setText(cases[c]);
			String shown = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				shown += (i == 0 ? "" : "|") + texts(list.getAdapter().getView(i, null, list)).trim();
			}
			// The search text is the assertion message, so a failing case names its input.
			assertEquals(cases[c], cases[c + 1], shown);
		}
		clickRow(list, row(list, "张丽"));
		assertEquals("20002", started(main, UserInforActivity.class).getStringExtra("openid"));
		search.setText("");
		// Clearing the search restores all four patients.
		assertEquals(4, list.getAdapter().getCount());
	}

	/**
	 * Opens a patient's details from the list, follows the avatar, chat and record links, and
	 * edits the remark through PSActivity.
	 */
	@Test
	public void patientDetailsShowEditRemarkAndOpen() throws Exception {
		loginAsDoctor("10001");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.ll_bt2);
		ListView list = (ListView) main.findViewById(R.id.lv_adressbook);
		waitFor(() -> row(list, "陈同学") >= 0);
		clickRow(list, row(list, "陈同学"));
		UserInforActivity info = start(UserInforActivity.class, started(main, UserInforActivity.class));
		waitFor(() -> "陈晓东".equals(text(info, R.id.tv_usernickname)));
		assertEquals("中国湖南长沙 16 陈同学", text(info, R.id.tv_adress) + " " + text(info, R.id.tv_userage) + " "
				+ text(info, R.id.tv_psname));
		// Saved so the PS screen can be checked to prefill it and so the server can be reset at
		// the end.
		String remark = text(info, R.id.tv_ps);

		click(info, R.id.iv_headpic);
		assertTrue(started(info, BigPic.class).getStringExtra("url").endsWith("/files/avatar_20003.png"));
		click(info, R.id.bt_chat);
		assertEquals("陈同学", started(info, ChatActivity.class).getStringExtra("nickName"));
		click(info, R.id.ll_bingshi);
		assertEquals("20003", started(info, BingliListActivity.class).getStringExtra("openid"));

		click(info, R.id.ll_ps);
		Intent intent = started(info, PSActivity.class);
		PSActivity ps = start(PSActivity.class, intent);
		EditText field = (EditText) ps.findViewById(R.id.et_ps).findViewById(R.id.et_bd);
		assertEquals(remark, field.getText().toString());
		// Made unique so the wait below cannot pass on a remark left by an earlier run.
		String newRemark = unique("每周复诊");
		field.setText(newRemark);
		click(ps, R.id.bt_titleright);
		waitFor(ps::isFinishing);
		// Passes on only the result code; on OK the details screen reloads, which is how the new
		// remark appears.
		shadowOf(info).receiveResult(intent, shadowOf(ps).getResultCode(), null);
		waitFor(() -> newRemark.equals(text(info, R.id.tv_ps)));
		assertEquals("16 陈同学", text(info, R.id.tv_userage) + " " + text(info, R.id.tv_psname));
		// Restores the remark saved at the start.
		setContact("20003", "陈同学", remark, "16");
	}

	// editing the age leaves the conversation's name alone; the note name renames it
	@Test
	public void editingAgeKeepsChatNameAndNoteNameRenamesIt() throws Exception {
		// Checks that editing age leaves the local chat row's name alone, while editing the note
		// name renames it.
		loginAsDoctor("10001");
		DatabaseHelper db = new DatabaseHelper(context);
		// A local chat row for this patient gives the rename something to act on.
		ChatHistroy chat = new ChatHistroy();
		chat.setClinicId("10001");
		chat.setFromUserid("20004");
		chat.setPsName("赵敏");
		db.getChatHistoryDao().create(chat);
		UserInforActivity info = start(UserInforActivity.class,
				new Intent(context, UserInforActivity.class).putExtra("openid", "20004"));
		waitFor(() -> "赵敏".equals(text(info, R.id.tv_usernickname)));

		Dialog dialog = typeInDialog(info, R.id.ll_userage, "");
		// An empty age is refused with a toast and the dialog stays open, so it is filled again
		// below.
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et)).setText("52");
		dialog.findViewById(R.id.bt).performClick();
		waitFor(() -> "52".equals(text(info, R.id.tv_userage)));
		assertEquals("赵敏", db.getChatHistoryDao().queryForEq("fromUserid", "20004").get(0).getPsName());

		typeInDialog(info, R.id.ll_psname, "赵阿姨");
		waitFor(() -> "赵阿姨".equals(text(info, R.id.tv_psname)));
		assertEquals("赵阿姨", db.getChatHistoryDao().queryForEq("fromUserid", "20004").get(0).getPsName());
		// opened from the cache, a note name changed and changed back shows again
		UserInforActivity again = start(UserInforActivity.class,
				new Intent(context, UserInforActivity.class).putExtra("openid", "20004"));
		typeInDialog(again, R.id.ll_psname, "赵姨");
		waitFor(() -> "赵姨".equals(text(again, R.id.tv_psname)));
		typeInDialog(again, R.id.ll_psname, "赵阿姨");
		waitFor(() -> "赵阿姨".equals(text(again, R.id.tv_psname)));
		// Resets this contact's note name, remark and age to fixed values for later runs.
		setContact("20004", "", "洗牙", "");
	}

	/**
	 * Lists a patient's records, opens one, deletes one after first cancelling, fails to delete
	 * one already removed, and reloads after an add.
	 */
	@Test
	public void recordsListOpensDeletesAndAdds() throws Exception {
		loginAsDoctor("10001");
		// Three unique record numbers let the test find each row no matter what earlier runs left
		// on the server.
		String keep = unique("K"), gone = unique("G"), stale = unique("S");
		String goneId = saveRecord("20002", gone, "");
		saveRecord("20002", keep, "");
		String staleId = saveRecord("20002", stale, "");
		BingliListActivity records = start(BingliListActivity.class, new Intent(context, BingliListActivity.class)
				.putExtra("id", "10001").putExtra("openid", "20002"));
		ListView list = (ListView) records.findViewById(R.id.lv);
		waitFor(() -> row(list, keep) >= 0 && row(list, gone) >= 0 && row(list, stale) >= 0);
		// A row shows the record number, the description and the open state on separate lines.
		assertTrue(texts(list.getAdapter().getView(row(list, keep), null, list)).contains("病历号：" + keep + "\n复诊\n公开"));

		clickRow(list, row(list, keep));
		Intent intent = started(records, AddBingliActivity.class);
		assertTrue(intent.getBooleanExtra("isold", false));

		// Cancelling first shows that the row survives until the deletion is confirmed.
		longPress(list, row(list, gone), "您确定要删除吗？").findViewById(R.id.bt_quxiao).performClick();
		longPress(list, row(list, gone), "您确定要删除吗？").findViewById(R.id.bt_ensure).performClick();
		awaitToast("删除成功");
		waitFor(() -> row(list, gone) < 0);
		assertTrue(row(list, keep) >= 0);
		// The server no longer returns the deleted record.
		assertEquals(null, record(goneId));
		// a record already deleted elsewhere is refused; the screen says so
		post(null, "203.0.113.10/oauth/deleteMedicalHistory.do", "id", staleId);
		longPress(list, row(list, stale), "您确定要删除吗？").findViewById(R.id.bt_ensure).performClick();
		awaitToast("删除失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(records, R.id.bt_titleright);
		intent = started(records, AddBingliActivity.class);
		// No id extra marks a new record rather than an edit.
		assertFalse(intent.hasExtra("id"));
		// the new record is written there; coming back with OK reloads the list
		String added = unique("N");
		// The test writes the record itself instead of running the add screen; only the OK result
		// is needed to trigger the reload.
		saveRecord("20002", added, "");
		shadowOf(records).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> row(list, added) >= 0);
	}

	/**
	 * Fills a new record through the UI, with pictures in three of its four sections, and checks
	 * the fields and picture counts saved on the server.
	 */
	@Test
	public void newRecordWithFourSectionsIsSavedWithPictures() throws Exception {
		loginAsDoctor("10001");
		AddBingliActivity add = start(AddBingliActivity.class,
				new Intent(context, AddBingliActivity.class).putExtra("openid", "20003"));
		String number = unique("BL");
		typeInDialog(add, R.id.rl_binglinumber, number);
		typeInDialog(add, R.id.rl_bingligaisu, "首诊");
		CheckBox open = (CheckBox) add.findViewById(R.id.cb_gongkai);
		// Ticks the open box, which the saved openFlag below reflects as true.
		open.performClick();
		section(add, R.id.rl_bingqingmiaosu, "冷热刺激痛", true);
		section(add, R.id.rl_zhenduanjieguo, "牙髓炎", true);
		section(add, R.id.rl_x, "根尖无阴影", true);
		section(add, R.id.rl_jilu, "开髓引流", false);
		assertEquals(number + " 首诊 牙髓炎", text(add, R.id.tv_binglinumberinfor) + " "
				+ text(add, R.id.tv_bingligaisuinfor) + " " + text(add, R.id.tv_zenduanjieguoinfor));
		// Only the x-ray section's picture grid is checked; it holds the one cropped picture.
		assertEquals(1, ((GridView) add.findViewById(R.id.gv_x)).getAdapter().getCount());
		click(add, R.id.bt_titleright);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Takes the first record the query returns for this doctor and patient as the one just
		// saved.
		JSONObject mh = post(null, "203.0.113.10/oauth/queryMedicalHistory.do", "createUserId", "10001",
				"patientId", "20003").getJSONArray("returnValue").getJSONObject(0);
		assertEquals(number + "|首诊|true|冷热刺激痛|牙髓炎|根尖无阴影|开髓引流", mh.getString("medicalNumber") + "|"
				+ mh.getString("description") + "|" + mh.getString("openFlag") + "|" + mh.getString("illnessDesc")
				+ "|" + mh.getString("diagnoseResult") + "|" + mh.getString("xrayFilm") + "|"
				+ mh.getString("diagnosisHistory"));
		JSONObject saved = record(mh.getString("id"));
		String counts = "";
		for (String p : new String[] { "illnessDesc", "diagnoseResult", "xrayFilm", "diagnosisHistory" }) {
			counts += saved.getJSONArray(p + "Images").length();
		}
		// Digits in section order: one picture each for the three sections filled with one, none
		// for the text-only section.
		assertEquals("1110", counts);
	}

	// a picture removed from an old record is deleted on the server when it is saved
	@Test
	public void updatingRecordDeletesRemovedPicture() throws Exception {
		// Deleting one of two uploaded pictures from an old record must remove only that picture
		// on the server.
		loginAsDoctor("10001");
		String id = saveRecord("20004", unique("BL"), "牙石多");
		File file = picture(File.createTempFile("pic", ".jpg"));
		for (String position : new String[] { "xRayFilmImages", "diagnoseResultImages" }) {
			// The same file is uploaded to two sections, so the test can show that only one is
			// removed.
			post(file, "203.0.113.10/oauth/insertMaterial.do", "sourceId", id, "position", position, "sort", "0");
		}
		AddBingliActivity add = start(AddBingliActivity.class, new Intent(context, AddBingliActivity.class)
				.putExtra("openid", "20004").putExtra("id", id).putExtra("isold", true));
		GridView x = (GridView) add.findViewById(R.id.gv_x);
		// Waits for the record to load into the form before editing it.
		waitFor(() -> x.getAdapter().getCount() == 1);

		click(add, R.id.rl_x);
		Intent intent = started(add, EditImageAndTextActivity.class);
		EditImageAndTextActivity edit = start(EditImageAndTextActivity.class, intent);
		GridView grid = (GridView) edit.findViewById(R.id.gv);
		longPress(grid, 0, "您确定要删除这张图片吗？").findViewById(R.id.bt_ensure).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		done(add, intent, edit);
		// Passing the edited section back empties the record screen's grid too.
		assertEquals(0, x.getAdapter().getCount());
		click(add, R.id.bt_titleright);
		waitFor(add::isFinishing);
		JSONObject saved = record(id);
		assertEquals(0, saved.getJSONArray("xrayFilmImages").length());
		assertEquals(1, saved.getJSONArray("diagnoseResultImages").length());
	}

	// an old record shows its illness description, and saving it keeps it
	@Test
	public void oldRecordShowsAndKeepsIllnessDescription() throws Exception {
		loginAsDoctor("10001");
		String number = unique("BL");
		String id = saveRecord("20004", number, "冷热痛两周");
		AddBingliActivity add = start(AddBingliActivity.class, new Intent(context, AddBingliActivity.class)
				.putExtra("openid", "20004").putExtra("id", id).putExtra("isold", true));
		waitFor(() -> number.equals(text(add, R.id.tv_binglinumberinfor)));
		assertEquals("冷热痛两周", text(add, R.id.tv_bingqingmiaosuinfor));
		typeInDialog(add, R.id.rl_bingligaisu, "复查");
		click(add, R.id.bt_titleright);
		waitFor(add::isFinishing);
		// The single-record answer nests the record's fields under "mh".
		JSONObject mh = record(id).getJSONObject("mh");
		assertEquals("复查|冷热痛两周|true", mh.getString("description") + "|" + mh.getString("illnessDesc") + "|"
				+ mh.getString("openFlag"));
	}

	// a record that fails to load or to save says so and closes
	@Test
	public void recordLoadOrSaveFailureIsToldAndCloses() throws Exception {
		loginAsDoctor("10001");
		// deleted elsewhere while open: the update is refused, with and without a new picture
		for (boolean picture : new boolean[] { false, true }) {
			String number = unique("BL");
			String id = saveRecord("20004", number, "牙龈出血");
			AddBingliActivity add = start(AddBingliActivity.class, new Intent(context, AddBingliActivity.class)
					.putExtra("openid", "20004").putExtra("id", id).putExtra("isold", true));
			waitFor(() -> number.equals(text(add, R.id.tv_binglinumberinfor)));
			if (picture) {
				section(add, R.id.rl_x, "根尖阴影", true);
			}
			post(null, "203.0.113.10/oauth/deleteMedicalHistory.do", "id", id);
			submitFails(add);
		}
		// Created while the real server is still set, so the later load fails only because of the
		// changed server.
		String id = saveRecord("20004", unique("BL"), "牙龈出血");
		AddBingliActivity add = start(AddBingliActivity.class,
				new Intent(context, AddBingliActivity.class).putExtra("openid", "20004"));
		section(add, R.id.rl_x, "根尖阴影", true);
		// Changes the system property naming the server, so the new record's save and the old
		// record's load both fail.
		System.setProperty("bandle.server", "127.0.0.1:1");
		try {
			submitFails(add);
			AddBingliActivity old = start(AddBingliActivity.class, new Intent(context, AddBingliActivity.class)
					.putExtra("openid", "20004").putExtra("id", id).putExtra("isold", true));
			awaitToast("病历加载失败");
			waitFor(old::isFinishing);
		} finally {
			// Restores the real server even if an assertion above fails, since later tests rely on
			// it.
			System.setProperty("bandle.server", server.address());
		}
	}
}

/*
 * Drives the login, registration, password reset, settings and main-tab screens against the shared
 * backend. It checks the toasts, started intents and stored login state each path leaves. Some
 * helpers act on the screens (type, click, logIn); others talk to the server directly through
 * HttpHelper (post, canLogIn, registerOnServer), so results can be checked from the server's side.
 * Because the backend outlives each test, new accounts use freshPhone, and tests on the fixed
 * PHONE account must leave PASSWORD unchanged. Network failure is simulated by pointing the
 * bandle.server property at an endpoint where nothing listens, then restoring it.
 */
package com.sollavan.bandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.gui.RegisterPage;

import com.sollavan.bandle.loginaboaut.ForgetPWActivity;
import com.sollavan.bandle.loginaboaut.LoginActivity;
import com.sollavan.bandle.loginaboaut.ModifyPWActivity;
import com.sollavan.bandle.loginaboaut.RegisterActivity;
import com.sollavan.bandle.mainpage.SettingActivity;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5: log in, register, reset a forgotten password, settings, main tabs and exit. */
public class AccountJobsTest extends BandleTestBase {
	/**
	 * Counter for freshPhone, shared by every test in the run.
	 */
	private static int sPhones;
	/**
	 * Kept so a test can destroy the login screen built by logIn after the next screen has
	 * started.
	 */
	private ActivityController<LoginActivity> loginScreen;

	/** A phone no other test has used (the server outlives the test). */
	private static String freshPhone() {
		// Eleven digits: 155, the last four digits of the clock's milliseconds, then a four-digit
		// counter. Milliseconds ending in 0427 with counter 1 give 15504270001. The counter keeps
		// numbers apart within a run, and the clock part keeps them apart across runs.
		return String.format("155%04d%04d", System.currentTimeMillis() % 10000, ++sPhones);
	}

	/**
	 * The login and register fields are compound views, and the editable text sits in the child
	 * et_bd inside each one.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id).findViewById(R.id.et_bd)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so this also asserts the
		// button is wired.
		assertTrue(a.findViewById(id).performClick());
	}

	private static Intent awaitStarted(Activity a) throws Exception {
		// A one-slot array lets the lambda hand back the intent. nextStarted consumes the intent,
		// so it must be kept on the pass that finds it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	private static void awaitToast(String text) throws Exception {
		// Only the latest toast is compared, so an identical toast shown earlier would satisfy
		// this at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps with the backend out of reach: the screen says the request failed and its progress goes. */
	private static void tapOffline(Activity a, int id, String toast) throws Exception {
		// The property now names an endpoint with nothing listening, so the request fails at
		// connect.
		System.setProperty("bandle.server", "127.0.0.1:1");
		try {
			click(a, id);
			awaitToast(toast);
		} finally {
			// Restored in finally so later steps in the same test reach the backend even if the
			// wait times out.
			System.setProperty("bandle.server", server.address());
		}
		// The newest dialog is the progress the tap opened, and it must be gone after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Posts through the app's HttpHelper and answers the server's JSON. */
	private JSONObject post(String url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// kv holds name and value pairs in turn, so an odd count throws at the last name.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		String[] answer = new String[1];
		HttpHelper.post(context, map, url, new HttpHelper.HttpCallback() {
			public void onSuccess(String response) {
				answer[0] = response;
			}

			public void onError(String error) {
				// An error becomes a JSON object with only a message, so callers read status as
				// false.
				answer[0] = "{\"message\":\"" + error + "\"}";
			}
		});
		// The callback arrives through the main looper, which waitFor keeps running.
		waitFor(() -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	private boolean canLogIn(String phone, String password) throws Exception {
		// optBoolean gives false when status is absent, as it is for a transport error.
		return post("203.0.113.28/app/login.do", "phone", phone, "password", password).optBoolean("status");
	}

	private String registerOnServer(String phone, String password) throws Exception {
		JSONObject json = post("203.0.113.10/app/regist.do", "phone", phone, "password", password);
		// The failure message carries the server's whole answer.
		assertTrue(json.toString(), json.optBoolean("status"));
		// The new account's id, which callers store as the clinic id.
		return json.getJSONObject("returnValue").getString("id");
	}

	private LoginActivity logIn(String phone, String password) {
		// setup runs the screen through to resumed, so its views and listeners exist before
		// typing.
		loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = loginScreen.get();
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_load);
		return login;
	}

	@Test
	public void logInOpensMainAndRemembersTheDoctor() throws Exception {
		LoginActivity login = logIn(PHONE, PASSWORD);
		// Login goes over the network, so the started intent is awaited rather than read at once.
		Intent main = awaitStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The stored id must be the backend's id for PHONE, the same one loginAsDoctor stores.
		assertEquals("10001", ShareprefessUtill.getCickid(context));
		assertEquals(PHONE, ShareprefessUtill.getphone(context));
		assertTrue(ShareprefessUtill.getIsLoading(context));
		// first login: the QR card is shown next
		assertTrue(main.getStringExtra("qrCodeUrl").startsWith("http://"));
		assertEquals("王明", main.getStringExtra("name"));
		// the login screen closing leaves the main page's pending answer alone
		MainActivity page = Robolectric.buildActivity(MainActivity.class, main).create().start().resume().get();
		loginScreen.destroy();
		waitFor(() -> "王明|男".equals(((TextView) page.findViewById(R.id.tv_nameandsex)).getText().toString()));

		// already logged in: the launcher goes straight on
		LoginActivity again = start(LoginActivity.class, null);
		// No wait is needed here: the forward to the main page happens during setup, before any
		// request.
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void logInRejectsEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = logIn("", PASSWORD);
		// Empty fields are rejected before any request, so the toast is read at once.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, PHONE);
		type(login, R.id.et_password, "");
		click(login, R.id.bt_load);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "654321");
		click(login, R.id.bt_load);
		// Only the server knows the password is wrong, so this toast arrives later and is awaited.
		awaitToast("密码错误");
		type(login, R.id.et_password, PASSWORD);
		// With the right password but no backend, login must fail with no screen started and
		// nothing stored.
		tapOffline(login, R.id.bt_load, "登录失败");
		assertNull(nextStarted(login));
		assertFalse(login.isFinishing());
		// A failed login must not mark the user as logged in.
		assertFalse(ShareprefessUtill.getIsLoading(context));
	}

	@Test
	public void registerWithSmsCodeLogsIn() throws Exception {
		String phone = freshPhone();
		ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = loginController.get();
		click(login, R.id.bt_register);
		// Lets anything the click posted run before the started intent is read.
		idle();
		Intent intent = nextStarted(login);
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

		RegisterActivity reg = start(RegisterActivity.class, intent);
		type(reg, R.id.et_email, phone);
		click(reg, R.id.bt_yanzengma);
		// server.lastSmsCode gives the code the backend issued for this phone, and stays null
		// until the request arrives.
		waitFor(() -> server.lastSmsCode(phone) != null);
		type(reg, R.id.et_yanzengma, server.lastSmsCode(phone));
		type(reg, R.id.et_password, "pw2024");
		type(reg, R.id.et_enpassword, "pw2024");
		// The title bar's right button submits the registration.
		click(reg, R.id.bt_titleright);
		Intent main = awaitStarted(reg);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertEquals(phone, ShareprefessUtill.getphone(context));
		assertFalse(ShareprefessUtill.getCickid(context).isEmpty());
		assertTrue(ShareprefessUtill.getIsLoading(context));
		// Checked from the server's side: the account exists with this password.
		assertTrue(canLogIn(phone, "pw2024"));
		// the login screen underneath closes once registered
		loginController.pause().resume();
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerRejectsMissingPhoneAndMismatchedPasswords() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		click(reg, R.id.bt_titleright);
		// Without a phone, submitting stops at the first check, before passwords or code are
		// looked at.
		assertEquals("您还未输入手机号", ShadowToast.getTextOfLatestToast());
		String phone = freshPhone();
		type(reg, R.id.et_email, phone);
		type(reg, R.id.et_password, "pw2024");
		type(reg, R.id.et_enpassword, "pw2025");
		click(reg, R.id.bt_titleright);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// the typed SMS code is checked; a failed request is told
		type(reg, R.id.et_enpassword, "pw2024");
		click(reg, R.id.bt_yanzengma);
		waitFor(() -> server.lastSmsCode(phone) != null);
		// Types whichever of two codes differs from the issued one, so the server must reject it
		// whatever it sent.
		type(reg, R.id.et_yanzengma, server.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
		click(reg, R.id.bt_titleright);
		awaitToast("验证码错误");
		// The form is now valid apart from the code, but the backend is out of reach.
		tapOffline(reg, R.id.bt_titleright, "注册失败");
		idle();
		assertNull(nextStarted(reg));
		// Neither the wrong code nor the failed request may have created the account.
		assertFalse(canLogIn(phone, "pw2024"));
	}

	// "forgot password" opens the SMS verification and hands the verified phone on
	@Test
	public void forgottenPasswordIsResetForTheVerifiedPhone() throws Exception {
		String phone = freshPhone();
		// The account is created directly on the server so that only the reset path goes through
		// the screens.
		registerOnServer(phone, "old111");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.tv_forgetpw);
		// The SMS verification comes up as a dialog. RegisterPage's static fields expose that
		// dialog, its phone field and its OK button so the test can drive it.
		Dialog sms = ShadowDialog.getLatestDialog();
		assertTrue(sms != null && sms == RegisterPage.lastDialog && sms.isShowing());
		RegisterPage.lastPhoneInput.setText(phone);
		// Confirming hands the verified phone to the login screen, which starts the reset screen
		// with it as an extra.
		RegisterPage.lastOkButton.performClick();
		idle();
		Intent intent = nextStarted(login);
		assertNotNull(intent);
		assertEquals(ForgetPWActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(phone, intent.getStringExtra("phone"));

		ForgetPWActivity reset = start(ForgetPWActivity.class, intent);
		type(reset, R.id.et_new, "new222");
		type(reset, R.id.et_ensure, "new222");
		// The offline attempt comes first and must leave the screen open, so the same form can
		// then be submitted for real.
		tapOffline(reset, R.id.bt_commit, "密码重置失败");
		assertFalse(reset.isFinishing());
		click(reset, R.id.bt_commit);
		// Success shows as the screen finishing, and the toast is checked afterwards.
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// Logging in through the screens with the new password proves the reset reached the
		// server.
		LoginActivity again = logIn(phone, "new222");
		assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
	}

	@Test
	public void settingsChangePasswordThenLogOut() throws Exception {
		String phone = freshPhone();
		// A fresh account, so changing its password cannot disturb other tests sharing the
		// backend.
		String id = registerOnServer(phone, "old333");
		ShareprefessUtill.setClickid(context, id);
		ShareprefessUtill.setphone(context, phone);
		ShareprefessUtill.setIsLoading(context, true);
		MainActivity main = start(MainActivity.class, null);
		// Switches to the main-page tab. idle lets its fragment show before rl_setting is looked
		// up.
		click(main, R.id.ll_bt3);
		idle();
		click(main, R.id.rl_setting);
		Intent intent = nextStarted(main);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

		SettingActivity setting = start(SettingActivity.class, intent);
		click(setting, R.id.bt_modifiypw);
		intent = nextStarted(setting);
		assertEquals(ModifyPWActivity.class.getName(), intent.getComponent().getClassName());
		ModifyPWActivity modify = start(ModifyPWActivity.class, intent);
		type(modify, R.id.et_oldpassword, "old333");
		type(modify, R.id.et_newpassword, "new444");
		type(modify, R.id.et_newenpassword, "new444");
		// In this screen bt_unload submits the change.
		click(modify, R.id.bt_unload);
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Checked on the server: only the new password now works.
		assertTrue(canLogIn(phone, "new444"));
		assertFalse(canLogIn(phone, "old333"));

		// In the settings screen the same id logs out: IsLoading is cleared, the screen finishes
		// and the login screen opens.
		click(setting, R.id.bt_unload);
		assertFalse(ShareprefessUtill.getIsLoading(context));
		assertTrue(setting.isFinishing());
		intent = nextStarted(setting);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, intent);
		// With IsLoading now false, the login screen stays and forwards nowhere.
		assertFalse(login.isFinishing());
		assertNull(nextStarted(login));
	}

	@Test
	public void changePasswordRejectsEmptyMismatchedAndWrongOld() throws Exception {
		// Uses the fixed doctor. Every attempt below must fail, so the password stays as other
		// tests expect.
		loginAsDoctor("10001");
		ModifyPWActivity modify = start(ModifyPWActivity.class, null);
		click(modify, R.id.bt_unload);
		assertEquals("新密码或旧密码不能为空", ShadowToast.getTextOfLatestToast());
		// Empty fields and mismatched new passwords are caught locally, but the old password is
		// only checked by the server.
		type(modify, R.id.et_oldpassword, "000000");
		type(modify, R.id.et_newpassword, "new555");
		type(modify, R.id.et_newenpassword, "new556");
		click(modify, R.id.bt_unload);
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.et_newenpassword, "new555");
		click(modify, R.id.bt_unload);
		// A wrong old password is known only to the server, so this toast is awaited.
		awaitToast("原密码错误");
		type(modify, R.id.et_oldpassword, PASSWORD);
		tapOffline(modify, R.id.bt_unload, "密码修改失败");
		assertFalse(modify.isFinishing());
		// Confirms that none of the failed attempts changed the shared account.
		assertTrue(canLogIn(PHONE, PASSWORD));
	}

	@Test
	public void mainTabsSwitchAndBackAsksBeforeLeaving() throws Exception {
		loginAsDoctor("10001");
		MainActivity main = start(MainActivity.class, null);
		// Chat is the default tab, and only the patients tab shows the search bar.
		assertTab(main, "chat", "聊天", View.GONE);
		click(main, R.id.ll_bt2);
		assertTab(main, "adress", "患者", View.VISIBLE);
		click(main, R.id.ll_bt3);
		assertTab(main, "mainpage", "主页", View.GONE);
		click(main, R.id.ll_bt1);
		assertTab(main, "chat", "聊天", View.GONE);

		// a key-up that still reaches the screen does not close it behind the dialog
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		// The exit dialog was opened by the key-down, and it shows its confirmation text.
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof Dialg_exit && exit.isShowing());
		assertEquals("您确定要离开吗？", ((TextView) exit.findViewById(R.id.tv)).getText().toString());
		exit.findViewById(R.id.bt_quxiao).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		// A key-down alone is enough to show the dialog again.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exit.isShowing());
		// Confirming finishes the screen but keeps the stored login.
		exit.findViewById(R.id.bt_ensure).performClick();
		assertTrue(main.isFinishing());
		assertTrue(ShareprefessUtill.getIsLoading(context));
	}

	// recreated twice, when the first recreation brought back only the chat tab
	@Test
	public void mainScreenRecreatedTwiceKeepsChatTab() throws Exception {
		loginAsDoctor("10001");
		// Built with an empty intent, so no chat to open is passed in.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Each recreate destroys the screen and builds it again from its saved state.
		main.recreate();
		main.recreate();
		// Lets the restored fragment transactions run before anything is checked.
		idle();
		// The chat fragment must be showing and the title must match it.
		assertFalse(main.get().getFragmentManager().findFragmentByTag("chat").isHidden());
		assertEquals("聊天", ((TextView) main.get().findViewById(R.id.bt_titleleft)).getText().toString());
	}

	private static void assertTab(MainActivity main, String tag, String title, int search) {
		// Runs pending fragment transactions first, so the hidden states are current.
		idle();
		for (String t : new String[] { "chat", "adress", "mainpage" }) {
			// Only the fragment with the given tag may be visible. Its tag is the assertion
			// message, so a failure names the fragment.
			assertEquals(t, !t.equals(tag), main.getFragmentManager().findFragmentByTag(t).isHidden());
		}
		assertEquals(title, ((TextView) main.findViewById(R.id.bt_titleleft)).getText().toString());
		// search is the visibility the search bar must have on this tab.
		assertEquals(search, main.findViewById(R.id.rl_search).getVisibility());
	}
}

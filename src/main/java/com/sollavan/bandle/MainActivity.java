/*
 * Hosts the three-tab main screen. Three bottom layouts act as tab buttons, and each click updates
 * the icons, text colours and title through the xxxseleted methods, then swaps fragments inside
 * R.id.view_content through toChat, toAdressBook or toMainpage. The fragment fields also record
 * which tabs have been added: each toX method hides every added fragment, then shows its own or
 * creates and adds it under a fixed tag. init picks the starting tab from the launch intent. A
 * shared-preference flag is set true in init and false in onDestroy, and the push receiver reads
 * it to know whether this screen exists.
 */
package com.sollavan.bandle;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavan.bandle.adreebook.AdressbookFragment;
import com.sollavan.bandle.chat.ChatActivity;
import com.sollavan.bandle.chat.ChatFragment;
import com.sollavan.bandle.mainpage.CodeActivity;
import com.sollavan.bandle.mainpage.MainPageFragment;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.FileUtils;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Bottom tab buttons for chat, address book and home; each is disabled while its own tab is
	 * selected.
	 */
	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;

	private BandleTitleView view_title;

	private ImageView iv_chat;
	private ImageView iv_adressbook;
	private ImageView iv_mainpage;

	private TextView tv_chat;
	private TextView tv_aderrsbook;
	private TextView tv_mainpage;

	/**
	 * Exit confirmation dialog, built on the first back press and reused afterwards.
	 */
	private Dialg_exit dialg_exit;
	/**
	 * Tab fragments; null means this activity instance has not added that tab yet, so the matching
	 * toX method will create one.
	 */
	private Fragment fragmentchat;
	private Fragment fragmentadress;
	private Fragment fragmentpage;

	private String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On a fresh start all three fragments are added in one transaction. init then runs a
		// later transaction that hides them all and shows only the starting tab, so a single tab
		// is visible.
		if (savedInstanceState == null) {
			Log.e("texts", "is null");
			fragmentchat = new ChatFragment();
			fragmentadress = new AdressbookFragment();
			fragmentpage = new MainPageFragment();
			int addCommitId = getFragmentManager().beginTransaction()
					.add(R.id.view_content, fragmentchat, "chat")
					.add(R.id.view_content, fragmentadress, "adress")
					.add(R.id.view_content, fragmentpage, "mainpage").commit();
			Log.i("RG", "c:" + addCommitId);
		} else {
			Log.e("tt", fragmentchat + "lllllllllllllllll");
			// After recreation, the restored fragments are looked up by tag, removed and the
			// fields set to null, so the toX methods create and add new instances. A tab never
			// shown since an earlier recreation was not restored, and its tag finds nothing.
			fragmentchat = getFragmentManager().findFragmentByTag("chat");
			fragmentadress = getFragmentManager().findFragmentByTag("adress");
			fragmentpage = getFragmentManager().findFragmentByTag("mainpage");
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (fragmentadress != null)
				transaction.remove(fragmentadress);
			if (fragmentchat != null)
				transaction.remove(fragmentchat);
			if (fragmentpage != null)
				transaction.remove(fragmentpage);
			int removeCommitId = transaction.commit();
			Log.i("RG", "b:" + removeCommitId);
			// commit only schedules the removal, so the chat fragment is still in place when
			// getviewss is called here.
			if (fragmentchat != null) {
				View view = ((ChatFragment) fragmentchat).getView();
				Log.e("RG", "vvvvview" + view);
				((ChatFragment) fragmentchat).getviewss();
			}
			Log.e("RG", "all dathsn");
			fragmentadress = null;
			fragmentchat = null;
			fragmentpage = null;

		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("texts", "mainaivity");
		ShareprefessUtill.setIsInMain(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("texts", "onrrrrrrrrrrrrrrrrr");
		// When the loading flag reads false the screen finishes. Otherwise attached fragments
		// reload their data, and the getActivity check skips fragments that are not attached yet.
		if (!ShareprefessUtill.getIsLoading(this)) {
			finish();
		}
		if (fragmentchat != null && fragmentchat.getActivity() != null) {
			((ChatFragment) fragmentchat).sethistory();

		}
		if (fragmentadress != null && fragmentadress.getActivity() != null) {
			((AdressbookFragment) fragmentadress).getUsers();
		}
	}

	/**
	 * Binds views, marks this screen as present in shared preferences and chooses the starting tab
	 * from the launch intent.
	 */
	private void init() {

		filename = "temp/imageicon.jpg";
		FileUtils.getTempFileUri(filename, mContext);

		ShareprefessUtill.setIsInMain(this, true);
		ll1 = (LinearLayout) findViewById(R.id.ll_bt1);
		ll2 = (LinearLayout) findViewById(R.id.ll_bt2);
		ll3 = (LinearLayout) findViewById(R.id.ll_bt3);

		view_title = (BandleTitleView) findViewById(R.id.view_title);

		tv_chat = (TextView) findViewById(R.id.tv_main_chat);
		tv_aderrsbook = (TextView) findViewById(R.id.tv_main_adressbook);
		tv_mainpage = (TextView) findViewById(R.id.tv_main_page);

		iv_chat = (ImageView) findViewById(R.id.bt_main_chat);
		iv_adressbook = (ImageView) findViewById(R.id.bt_main_adressbook);
		iv_mainpage = (ImageView) findViewById(R.id.bt_main_page);

		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);

		// Every tab starts with its normal icon; the xxxseleted calls below then switch the chosen
		// tab to its pressed icon.
		iv_chat.setImageDrawable(getResources().getDrawable(
				R.drawable.chat_normal));
		iv_adressbook.setImageDrawable(getResources().getDrawable(
				R.drawable.adressbook_normal));
		iv_mainpage.setImageDrawable(getResources().getDrawable(
				R.drawable.mainpage_normal));
		// fromNotify is set in the push receiver's notification intent. This path selects the chat
		// tab and, through mNotify, opens the sender's conversation on top of it.
		if (getIntent().getBooleanExtra("fromNotify", false)) {
			mNotify();
			chatseleted(true);
			adressseleted(false);
			mainpageseleted(false);
		} else {

			//二维码扫描跳转
			if (!TextUtils.isEmpty(getIntent().getStringExtra("qrCodeUrl"))) {
				chatseleted(false);
				adressseleted(false);
				mainpageseleted(true);
				toMainpage();
				// CodeActivity is started over the home tab, with the QR image address and name
				// copied from this activity's own intent.
				Intent it = new Intent(mContext, CodeActivity.class);
				it.putExtra("qrcodeImgAddress", getIntent().getStringExtra("qrCodeUrl"));
				it.putExtra("name", getIntent().getStringExtra("name"));
				startActivity(it);
			} else {
				chatseleted(true);
				adressseleted(false);
				mainpageseleted(false);

				toChat();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Each case deselects the other two tabs before showing its own fragment. Because a
		// selected tab's layout is disabled, clicking the current tab again does nothing.
		switch (v.getId()) {
		case R.id.ll_bt1:
			chatseleted(true);
			adressseleted(false);
			mainpageseleted(false);

			toChat();

			break;
		case R.id.ll_bt2:
			chatseleted(false);
			adressseleted(true);
			mainpageseleted(false);

			toAdressBook();

			break;
		case R.id.ll_bt3:
			chatseleted(false);
			adressseleted(false);
			mainpageseleted(true);

			toMainpage();

			break;

		default:
			break;
		}
	}

	/**
	 * Hiding and showing happen in one transaction, so two tabs are never visible at once. An
	 * existing fragment reloads doctor info only when attached, while a new one is added under tag
	 * mainpage, the tag onCreate looks up after recreation.
	 */
	private void toMainpage() {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		hideFragement(transaction);
		if (fragmentpage != null) {
			transaction.show(fragmentpage);
			if (fragmentpage.getActivity() != null) {
				((MainPageFragment) fragmentpage).getDoctorInfor();
			}
		} else {
			fragmentpage = new MainPageFragment();

			transaction.add(R.id.view_content, fragmentpage, "mainpage");
		}
		transaction.commit();
	}

	/**
	 * An existing address fragment reloads its users when attached; a new one is added under tag
	 * adress.
	 */
	private void toAdressBook() {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		hideFragement(transaction);
		if (fragmentadress != null) {
			transaction.show(fragmentadress);
			if (fragmentadress.getActivity() != null) {
				((AdressbookFragment) fragmentadress).getUsers();
			}
		} else {
			fragmentadress = new AdressbookFragment();

			transaction.add(R.id.view_content, fragmentadress, "adress");
		}
		transaction.commit();
	}

	/**
	 * Hides every fragment added so far, the target included; the caller's show in the same
	 * transaction then reverses this for the target only. Null fields are skipped because hide
	 * needs an instance.
	 */
	private void hideFragement(FragmentTransaction transaction) {

		if (fragmentadress != null) {
			transaction.hide(fragmentadress);
		}
		if (fragmentchat != null) {
			transaction.hide(fragmentchat);
		}
		if (fragmentpage != null) {
			transaction.hide(fragmentpage);
		}

	}

	/**
	 * Also called from init and mNotify. An existing chat fragment reloads its history through
	 * sethistory when attached.
	 */
	private void toChat() {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		hideFragement(transaction);
		if (fragmentchat != null) {
			transaction.show(fragmentchat);
			if (fragmentchat.getActivity() != null) {
				((ChatFragment) fragmentchat).sethistory();
			}
		} else {
			fragmentchat = new ChatFragment();

			transaction.add(R.id.view_content, fragmentchat, "chat");
		}
		transaction.commit();
		Log.e("texts", "commit");
	}

	/**
	 * Shows the chat tab, then opens ChatActivity with openid, nickName and headimgurl copied from
	 * the launch intent, the extras the push receiver fills in.
	 */
	private void mNotify() {
		toChat();
		Intent mintent = new Intent(this, ChatActivity.class);
		mintent.putExtra("openid", getIntent().getStringExtra("openid"));
		mintent.putExtra("nickName", getIntent().getStringExtra("nickName"));
		mintent.putExtra("headimgurl", getIntent().getStringExtra("headimgurl"));
		startActivity(mintent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On confirm, the dialog is dismissed, the loading flag is set true and the screen
			// finishes. On cancel, the dialog is only dismissed.
			if (dialg_exit == null) {
				dialg_exit = new Dialg_exit(mContext, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialg_exit.dismiss();
						ShareprefessUtill.setIsLoading(MainActivity.this, true);
						dialg_exit.dismiss();
						finish();
					}
				}, "您确定要离开吗？", new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialg_exit.dismiss();
					}
				});
			}
			dialg_exit.show();
			// Handled here: the default handling would finish the screen behind the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When selected, this sets the title and hides the search box. When deselected, it only
	 * restores the normal icon and white text, leaving the title to whichever tab is selected.
	 */
	private void chatseleted(boolean isselected) {
		ll1.setEnabled(!isselected);
		if (isselected) {
			view_title.setsearchGone();
			view_title.setlefttext("聊天");
			iv_chat.setImageDrawable(getResources().getDrawable(
					R.drawable.chat_pressed));
			tv_chat.setTextColor(getResources().getColor(R.color.bandle_title));
		} else {
			iv_chat.setImageDrawable(getResources().getDrawable(
					R.drawable.chat_normal));
			tv_chat.setTextColor(getResources().getColor(R.color.white));
		}

	}

	/**
	 * The address tab is the only one that shows the title's search box.
	 */
	private void adressseleted(boolean isselected) {
		ll2.setEnabled(!isselected);
		if (isselected) {
			view_title.setsearchVisble();
			view_title.setlefttext("患者");
			iv_adressbook.setImageDrawable(getResources().getDrawable(
					R.drawable.adressbook_pressed));
			tv_aderrsbook.setTextColor(getResources().getColor(
					R.color.bandle_title));
		} else {
			iv_adressbook.setImageDrawable(getResources().getDrawable(
					R.drawable.adressbook_normal));
			tv_aderrsbook.setTextColor(getResources().getColor(R.color.white));
		}
	}

	private void mainpageseleted(boolean isselected) {
		ll3.setEnabled(!isselected);
		if (isselected) {
			view_title.setsearchGone();
			view_title.setlefttext("主页");
			iv_mainpage.setImageDrawable(getResources().getDrawable(
					R.drawable.mainpage_pressed));
			tv_mainpage.setTextColor(getResources()
					.getColor(R.color.bandle_title));
		} else {
			iv_mainpage.setImageDrawable(getResources().getDrawable(
					R.drawable.mainpage_normal));
			tv_mainpage.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Lets a fragment attach a text watcher and click listener to the title's search box, which
	 * only the address tab shows.
	 */
	public void settitleliser(TextWatcher watcher, OnClickListener click) {
		view_title.setsearchListener(watcher, click);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("text", "main" + requestCode);
		// A result with request code 11 reloads the home tab's doctor info, provided that fragment
		// exists and is attached; other codes are only logged.
		if (requestCode == 11) {
			if (fragmentpage != null && fragmentpage.getActivity() != null) {
				((MainPageFragment) fragmentpage).getDoctorInfor();
			}
		}
	}
}

/*
 * Drives the chat screens against the shared backend and the app's local database. It covers the
 * conversation list; sending text, location, templates, pictures, video and voice; and push
 * messages fed straight into the receiver. Results are read back mostly from the database through
 * messages and history, keyed by the fixed clinic id and the patient's id. No camera, gallery,
 * crop app or device recorder runs, so there is a MediaRecorder shadow that writes a file, a media
 * store provider, generated PNG files, and result intents handed back with receiveResult. Static
 * shadow state, such as the recorder flags and media player listeners, is set inside each test.
 */
package com.sollavan.bandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.adreebook.SSUser;
import com.sollavan.bandle.chat.AddModelActivity;
import com.sollavan.bandle.chat.BandChatMessage;
import com.sollavan.bandle.chat.BigPic;
import com.sollavan.bandle.chat.ChatActivity;
import com.sollavan.bandle.chat.ChatHistroy;
import com.sollavan.bandle.chat.ModelMsgActivity;
import com.sollavan.bandle.loginaboaut.LoginActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 6-10: conversation list, chat (text, location, templates, pictures, video, voice), push. */
public class ChatJobsTest extends BandleTestBase {
	/**
	 * One day in milliseconds, used to back-date conversations.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Opened lazily by db and reused within the test.
	 */
	private DatabaseHelper db;

	/** The recorder writes its output file on stop, as the device's would. */
	@Implements(MediaRecorder.class)
	public static class WritingRecorder extends ShadowMediaRecorder {
		/** Set: stop fails as the device's does when nothing was recorded (a tap too brief). */
		static boolean noData;
		/**
		 * The recorder started last, so a test can reach its info listener.
		 */
		static WritingRecorder started;

		@Implementation
		protected void start() {
			// Records the instance on every start, so a later start replaces it.
			super.start();
			started = this;
		}

		@Implementation
		protected void stop() {
			if (noData) {
				// Checked first, so nothing is written when stop fails.
				throw new RuntimeException("stop failed.");
			}
			super.stop();
			try {
				// 2048 zero bytes, so the app finds a non-empty recording at the output path.
				Files.write(new File(getOutputPath()).toPath(), new byte[2048]);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void conversationListShowsStoredChatsAndOpensOne() throws Exception {
		loginAsDoctor("10001");
		Date now = new Date();
		// This row has a psName and three unread messages; the second has no psName, a voice
		// message and none unread.
		db().getChatHistoryDao().create(history("20001", "李华", "李先生", "text", "牙还疼吗", 3, now));
		db().getChatHistoryDao().create(history("20002", "张丽", null, "voice", "/x.amr", 0, now));
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.lv_chat);
		shadowOf(list).populateItems();
		// row ends each shown text with a newline. The first row shows the psName in place of the
		// nickname, the second falls back to the nickname, and a voice message shows a label
		// rather than its file path.
		assertEquals("李先生\n牙还疼吗\n", row(list, 0, R.id.tv_name) + row(list, 0, R.id.tv_near_mesage));
		assertEquals("张丽\n[语音]\n", row(list, 1, R.id.tv_name) + row(list, 1, R.id.tv_near_mesage));
		// A time earlier today shows as hours and minutes only.
		assertEquals(new SimpleDateFormat("HH:mm").format(now) + "\n", row(list, 0, R.id.tv_time));
		assertEquals("3\n", row(list, 0, R.id.tv_tip));
		// With no unread messages the badge is hidden, and row turns that into an empty string.
		assertEquals("", row(list, 1, R.id.tv_tip));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The chat is started for a result, so its intent is read from the for-result queue.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("20001", open.getStringExtra("openid"));
		assertEquals("李先生", open.getStringExtra("nickName"));
	}

	// once the stored conversations are gone, the list keeps no rows to tap
	@Test
	public void emptiedConversationListDropsItsRows() throws Exception {
		loginAsDoctor("10001");
		// A single conversation, so the list's count visibly drops to zero.
		db().getChatHistoryDao().create(history("20001", "李华", "李先生", "text", "牙还疼吗", 0, new Date()));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class)).setup();
		ListView list = (ListView) main.get().findViewById(R.id.lv_chat);
		assertEquals(1, list.getAdapter().getCount());
		// Deleted behind the screen's back; the pause and resume make it reload from the database.
		db().getChatHistoryDao().delete(db().getChatHistoryDao().queryForAll());
		main.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		// The empty-state label replaces the list.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_nochat).getVisibility());
	}

	@Test
	public void sendTextLocationAndATemplate() throws Exception {
		loginAsDoctor("10001");
		// openChat gives a resumed chat screen for this patient.
		ChatActivity chat = openChat("20001", "李先生");
		EditText box = (EditText) chat.findViewById(R.id.et_center);
		box.setText("请按时刷牙");
		chat.findViewById(R.id.bt_add).performClick();
		// A send is stored once the server accepts it, so the database count is awaited.
		waitFor(() -> messages("20001").size() == 1);
		assertEquals("", box.getText().toString());
		assertTrue(shown(chat).contains("请按时刷牙"));
		// The conversation row takes the last message's text.
		assertEquals("请按时刷牙", history("20001").getContent());

		chat.findViewById(R.id.bt_add).performClick(); // empty box: the add panel
		// iv5 sends the location; the message and the conversation both take the location type.
		panel(chat, R.id.iv5);
		waitFor(() -> messages("20001").size() == 2);
		assertEquals("location", messages("20001").get(1).getType());
		assertEquals("location", history("20001").getType());

		// templates: add one, then pick it (edited) into the input box
		panel(chat, R.id.iv3);
		// The template list is started for a result, and that result later carries the chosen
		// text.
		Intent toModels = shadowOf(chat).getNextStartedActivityForResult().intent;
		ModelMsgActivity models = start(ModelMsgActivity.class, toModels);
		// bt_titleright on the list opens an empty template form.
		AddModelActivity add = startFor(models, R.id.bt_titleright);
		type(add, R.id.et_title, "复诊");
		type(add, R.id.et_content, "请下周三来复诊");
		deliver(add, models);
		ListView list = (ListView) models.findViewById(R.id.lv_msg);
		shadowOf(list).populateItems();
		assertTrue(texts(list).contains("请下周三来复诊"));
		// Templates are stored per doctor id as JSON text.
		assertTrue(db().getmodelDao().queryForId("10001").getJson().contains("请下周三来复诊"));

		// Tapping a template opens it for editing. Saving returns the edited text to the list,
		// which finishes and passes it on.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AddModelActivity edit = (AddModelActivity) start(AddModelActivity.class,
				shadowOf(models).getNextStartedActivityForResult().intent);
		assertEquals("请下周三来复诊", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
		type(edit, R.id.et_content, "请下周四来复诊");
		deliver(edit, models);
		assertTrue(models.isFinishing());
		// No result flows between separately built activities, so the list's result is handed to
		// the chat by hand.
		shadowOf(chat).receiveResult(toModels, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
		assertEquals("请下周四来复诊", box.getText().toString());
	}

	@Test
	public void emptyAndRefusedSendsAndAnEmptyTemplate() throws Exception {
		loginAsDoctor("10001");
		ChatActivity chat = openChat("20005", "刘洋"); // does not follow this doctor
		View panel = chat.findViewById(R.id.rl);
		chat.findViewById(R.id.bt_add).performClick();
		// An empty box only opens the add panel, with no toast and nothing sent.
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		type(chat, R.id.et_center, "你好");
		chat.findViewById(R.id.bt_add).performClick();
		// The server refuses a patient who does not follow this doctor, so a toast appears and
		// nothing is stored.
		waitFor(() -> "发送失败，您不是对方的当前关注对象".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(messages("20005").isEmpty());

		// Opened directly with a type extra. With content but no title, the save is refused and
		// the form stays open.
		Intent in = new Intent(context, AddModelActivity.class).putExtra("type", "1");
		AddModelActivity add = start(AddModelActivity.class, in);
		type(add, R.id.et_content, "内容");
		add.findViewById(R.id.bt_titleright).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	// sending into an existing conversation must move its time forward
	@Test
	public void sendUpdatesTheConversationDate() throws Exception {
		loginAsDoctor("10001");
		// Three days old, so a date within the last day can only come from the new send.
		Date old = new Date(System.currentTimeMillis() - 3 * DAY);
		db().getChatHistoryDao().create(history("20004", "赵敏", null, "text", "上次的话", 0, old));
		ChatActivity chat = openChat("20004", "赵敏");
		type(chat, R.id.et_center, "该洗牙了");
		chat.findViewById(R.id.bt_add).performClick();
		waitFor(() -> messages("20004").size() == 1);
		ChatHistroy h = history("20004");
		assertEquals("该洗牙了", h.getContent());
		assertTrue(h.getDate().getTime() > System.currentTimeMillis() - DAY);
	}

	@Test
	public void galleryPictureIsUploadedShownAndOpens() throws Exception {
		loginAsDoctor("10001");
		ChatActivity chat = openChat("20002", "张丽");
		// A 40 by 40 PNG in the cache, small enough to be sent without compression.
		File png = image(new File(context.getCacheDir(), "pick.png"), 40);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Every media store query returns this one path, so the picked content uri resolves to the
		// PNG.
		mediaStore(new String[] { MediaStore.Images.Media.DATA }, png.getPath());
		chat.findViewById(R.id.bt_add).performClick();
		panel(chat, R.id.iv1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Delivers the result the gallery would give for the picked item.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_quxiao).performClick(); // no crop
		waitFor(() -> messages("20002").size() == 1);
		// An image message stores the local file path rather than a server url.
		assertEquals("image " + png.getPath(), messages("20002").get(0).getType() + " " + messages("20002").get(0).getContent());
		// label starts another main screen to read the conversation row.
		assertEquals("[图片]", label("20002"));

		ListView list = (ListView) chat.findViewById(R.id.lv_chatdetail);
		shadowOf(list).populateItems();
		// The sent picture fills the first bubble, and tapping it opens the full-size viewer on
		// the local file.
		View pic = list.getChildAt(0).findViewById(R.id.iv_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());
		pic.performClick();
		Intent big = nextStarted(chat);
		assertEquals(BigPic.class.getName(), big.getComponent().getClassName());
		assertEquals("file://" + png.getPath(), big.getStringExtra("url"));
	}

	@Test
	public void largePhotoCompressedCropAndOversizedVideo() throws Exception {
		loginAsDoctor("10001");
		Date old = new Date(System.currentTimeMillis() - 3 * DAY);
		db().getChatHistoryDao().create(history("20002", "张丽", null, "text", "上次的话", 0, old));
		ChatActivity chat = openChat("20002", "张丽");
		// Registered now for the video step further down: a file of 6000000 bytes.
		mediaStore(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE }, "/sdcard/DCIM/clip.mp4", 6000000);
		chat.findViewById(R.id.bt_add).performClick();
		panel(chat, R.id.iv2);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera writes to the uri the app passed in EXTRA_OUTPUT, so the test writes the
		// photo there itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// 1024 by 1024 pixels of noise, about 3 MB, which is over the 2 MiB (2097152 bytes) the
		// assertion checks.
		image(photo, 1024);
		assertTrue(photo.length() >= 2097152);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_quxiao).performClick();
		// Declining the crop sends the photo, and at this size the app first says it is
		// compressing.
		assertEquals("图片太大,正在压缩", ShadowToast.getTextOfLatestToast());
		waitFor(() -> messages("20002").size() == 1);
		File sent = new File(messages("20002").get(0).getContent());
		// The sent file is the compressed copy under tep: not empty and under 2 MiB.
		assertTrue(sent.getPath().contains("/tep/") && sent.length() > 0 && sent.length() < 2097152);
		assertTrue(history("20002").getDate().after(old)); // the upload branch

		panel(chat, R.id.iv2); // again, with the crop
		camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri out = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// Accepting the crop starts the crop action on the photo's own uri.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		// No crop app runs, so the test writes the cropped file at that uri, whose path is what
		// gets sent.
		image(new File(out.getPath()), 30);
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> messages("20002").size() == 2);
		assertEquals(out.getPath(), messages("20002").get(1).getContent());

		panel(chat, R.id.iv4);
		Intent video = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		Uri clip = Uri.parse("content://media/external/video/media/9");
		// The media store row still says 6000000 bytes, so the confirmed video is refused with a
		// toast and the count stays at 2.
		shadowOf(chat).receiveResult(video, Activity.RESULT_OK, new Intent().setData(clip));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		assertEquals("您所发送的视频过大，请重新选择！", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(2, messages("20002").size());

		// a small one is sent, and tapping it opens its file
		File small = new File(context.getCacheDir(), "clip.mp4");
		// 3000 bytes, with the same size in the media store row, so this video is accepted.
		Files.write(small.toPath(), new byte[3000]);
		mediaStore(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE }, small.getPath(), 3000);
		panel(chat, R.id.iv4);
		video = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(video, Activity.RESULT_OK, new Intent().setData(clip));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitFor(() -> messages("20002").size() == 3);
		ListView list = (ListView) chat.findViewById(R.id.lv_chatdetail);
		shadowOf(list).populateItems();
		// The third bubble holds the video, and tapping it views the file.
		list.getChildAt(2).findViewById(R.id.iv_pic).performClick();
		Intent view = nextStarted(chat);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(small), view.getData());
	}

	// a failed icon upload, or a failed reload after it, closes the
	// progress and says so
	@Test
	public void failedIconUploadOrReloadClosesTheProgress() throws Exception {
		loginAsDoctor("10001");
		// The doctor's own picture screen, given an empty url and the details the server answers.
		Intent in = new Intent(context, BigPic.class).putExtra("type", "doctor").putExtra("url", "")
				.putExtra("json", doctorDetail("10001"));
		BigPic big = start(BigPic.class, in);
		mediaStore(new String[] { MediaStore.Images.Media.DATA }, ""); // its scanner, for the camera
		// Kept so the finally block restores whatever the property held.
		String server = System.getProperty("bandle.server");
		try {
			photo(big);
			// Changed after the photo is taken and before the crop answer, because the upload
			// starts only once the crop is declined.
			System.setProperty("bandle.server", "127.0.0.1:1");
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_quxiao).performClick();
			waitFor(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
			// The progress dialog must be gone after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			// the upload goes through; the reload after it is refused
			relay("/showDoctorDetail.do");
			photo(big);
			idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_quxiao).performClick();
			// Right after declining the crop, the upload's progress is showing; it must close when
			// the reload fails.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> "获取医生信息失败!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("bandle.server", server);
		}
	}

	@Test
	@Config(shadows = WritingRecorder.class)
	public void voiceIsRecordedUploadedAndAReceivedOnePlays() throws Exception {
		loginAsDoctor("10001");
		// Every media file reports 3000 ms, so a recording counts as 3 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each player's shadow so playing can find the one started on the download.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The voice file must be on the server so the received message's url can be downloaded.
		String voiceUrl = voiceOnServer();
		// A received voice message of 4000 ms, shown as 4 seconds, which becomes the first stored
		// message.
		push("{\"messageType\":\"voice\",\"senderId\":\"20003\",\"content\":\"" + voiceUrl
				+ "\",\"duration\":4000,\"nickName\":\"Chen\",\"createTime\":" + System.currentTimeMillis() + "}");

		ChatActivity chat = openChat("20003", "陈同学");
		// Switches the input to hold-to-talk.
		chat.findViewById(R.id.bt_left).performClick();
		View talk = chat.findViewById(R.id.bt_center); // hold to talk
		// Pressing shows the recording animation, and releasing at the same height sends.
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_animoton).getVisibility());
		touch(talk, MotionEvent.ACTION_UP, 100);
		waitFor(() -> messages("20003").size() == 2);
		BandChatMessage mine = messages("20003").get(1);
		assertEquals("voice", mine.getType());
		assertEquals(3, mine.getDuration());
		String shown = shown(chat);
		// Both bubbles show their length in seconds: 4 for the received one and 3 for the sent
		// one.
		assertTrue(shown, shown.contains("4\"") && shown.contains("3\""));

		ListView list = (ListView) chat.findViewById(R.id.lv_chatdetail);
		list.getChildAt(0).findViewById(R.id.tv_cotent).performClick();
		// The download goes to audio under the external cache, named by the last segment of the
		// url.
		final File local = new File(context.getExternalCacheDir(), "audio/" + voiceUrl.substring(voiceUrl.lastIndexOf('/') + 1));
		waitFor(() -> playing(players, local));
		// The whole 1500-byte file came down.
		assertEquals(1500, local.length());
	}

	@Test
	@Config(shadows = WritingRecorder.class)
	public void tooShortAndSlideUpSendNothing() throws Exception {
		loginAsDoctor("10001");
		// A one-slot array so the provider's lambda sees later changes; 400 ms counts as too
		// short.
		final int[] ms = { 400 };
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms[0], 0));
		ChatActivity chat = openChat("20003", "陈同学");
		chat.findViewById(R.id.bt_left).performClick();
		View talk = chat.findViewById(R.id.bt_center);
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		touch(talk, MotionEvent.ACTION_UP, 100);
		// Too short: a toast appears and nothing is sent.
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		ms[0] = 3000;
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		// Moving from 100 to 40 slides the finger up, which arms cancelling and changes the hint.
		touch(talk, MotionEvent.ACTION_MOVE, 40);
		assertEquals("松开手指取消发送", ((TextView) chat.findViewById(R.id.tv_quxiaofasong)).getText().toString());
		touch(talk, MotionEvent.ACTION_UP, 40);
		// Releasing while slid up cancels, with a toast and nothing stored.
		assertEquals("录音已取消", ShadowToast.getTextOfLatestToast());
		idle();
		assertTrue(messages("20003").isEmpty());
	}

	// a tap too brief for the recorder; then, in a chat opened again,
	// the recording animation and a recording that reaches the sixty-second limit
	@Test
	@Config(shadows = WritingRecorder.class)
	public void briefTapThenTheLimitInAChatOpenedAgain() throws Exception {
		loginAsDoctor("10001");
		final int[] ms = { 400 };
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms[0], 0));
		ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class,
				chatIntent("20003", "陈同学")).setup();
		first.get().findViewById(R.id.bt_left).performClick();
		View talk = first.get().findViewById(R.id.bt_center);
		// The recorder's stop now throws, as for a tap too brief to record. The flag is reset in
		// finally so later tests record normally.
		WritingRecorder.noData = true;
		try {
			touch(talk, MotionEvent.ACTION_DOWN, 100);
			touch(talk, MotionEvent.ACTION_UP, 100);
		} finally {
			WritingRecorder.noData = false;
		}
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		// The first chat screen is fully destroyed before a new one opens.
		first.pause().stop().destroy();

		ChatActivity chat = openChat("20003", "陈同学");
		chat.findViewById(R.id.bt_left).performClick();
		talk = chat.findViewById(R.id.bt_center);
		// 60000 ms, the sixty-second limit.
		ms[0] = 60000;
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		AnimationDrawable frames = (AnimationDrawable) chat.findViewById(R.id.iv_animoton).getBackground();
		// Destroying the first screen must not have recycled the animation frames the new screen
		// now shows.
		assertTrue(first.get().isDestroyed()); // kept: until a collection its frames stay in the resource cache
		assertFalse(((BitmapDrawable) frames.getFrame(0)).getBitmap().isRecycled());
		// Fires the recorder's limit event as the device would at the maximum duration. The
		// release after it still sends a 60-second message.
		WritingRecorder.started.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		touch(talk, MotionEvent.ACTION_UP, 100);
		waitFor(() -> messages("20003").size() == 1);
		assertEquals("voice 60", messages("20003").get(0).getType() + " " + messages("20003").get(0).getDuration());
	}

	@Test
	public void pushedMessagesAreStoredAndNotified() throws Exception {
		loginAsDoctor("10001");
		// The manifest registers PushDemoReceiver for the push action.
		assertEquals(PushDemoReceiver.class.getName(),
				context.getPackageManager().queryBroadcastReceivers(pushIntent(), 0).get(0).activityInfo.name);
		// Two texts from a patient with no stored contact, sent 1 and 2 seconds ago, are stored in
		// that order.
		push(message("20004", "hello doctor", 1000));
		push(message("20004", "tooth hurts", 2000));
		List<BandChatMessage> stored = messages("20004");
		assertEquals(2, stored.size());
		assertEquals("tooth hurts", stored.get(1).getContent());
		// Received messages are stored with isleft false.
		assertFalse(stored.get(1).isIsleft());
		// The first push also created a contact for this doctor and patient, named from the push's
		// nickName.
		SSUser contact = db().getSuserDao().queryBuilder().where().eq("doctorid", "10001").and().eq("userid", "20004")
				.queryForFirst();
		assertEquals("Zhao", contact.getUser().getName());
		ChatHistroy h = history("20004");
		// Both count as unread, since no chat with the patient is open.
		assertEquals(2, h.getUnread());
		assertEquals("tooth hurts", h.getContent());
		// The notification opens the main screen with the patient's id and a fromNotify flag.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("20004", tap.getStringExtra("openid"));
		assertTrue(tap.getBooleanExtra("fromNotify", false));
	}

	@Test
	public void openChatShowsThePushOthersNotify() throws Exception {
		// Pushed before any login is stored, so the notification leads to the login screen.
		push(message("20001", "logged out", 1000));
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

		loginAsDoctor("10001");
		start(MainActivity.class, new Intent(context, MainActivity.class));
		ChatActivity chat = openChat("20004", "赵敏");
		// The open chat shows this patient's message at once, keeps the unread count at 0 and
		// raises no notification.
		push(message("20004", "see you monday", 3000));
		waitFor(() -> shown(chat).contains("see you monday"));
		assertEquals(0, history("20004").getUnread());
		tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent(); // no new one
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

		// Another patient's message gets a notification that links straight to that chat, and
		// stays out of the open one.
		push(message("20002", "other patient", 4000));
		tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("20002", tap.getStringExtra("openid"));
		assertFalse(shown(chat).contains("other patient"));
	}

	// a chat opened again from a notification shows each new message once
	@Test
	public void chatOpenedFromANotificationShowsAMessageOnce() throws Exception {
		loginAsDoctor("10001");
		start(MainActivity.class, new Intent(context, MainActivity.class));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				chatIntent("20004", "赵敏")).setup();
		// This push's notification intent is then delivered to the open chat through newIntent.
		push(message("20002", "other patient", 4000));
		chat.newIntent(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		push(message("20002", "are you there", 1000));
		waitFor(() -> shown(chat.get()).contains("are you there"));
		// Two rows, the earlier message and the new one, each shown once.
		assertEquals(2, ((ListView) chat.get().findViewById(R.id.lv_chatdetail)).getAdapter().getCount());
	}

	// --- helpers ---

	private DatabaseHelper db() {
		// Created on first use and reused for the rest of the test.
		if (db == null) {
			db = new DatabaseHelper(context);
		}
		return db;
	}

	private ChatActivity openChat(String openid, String name) {
		return start(ChatActivity.class, chatIntent(openid, name));
	}

	private Intent chatIntent(String openid, String name) {
		// The extras the chat screen reads: patient id, display name and avatar url, here empty.
		return new Intent(context, ChatActivity.class).putExtra("openid", openid).putExtra("nickName", name)
				.putExtra("headimgurl", "");
	}

	/** The doctor's icon screen: "拍照" in its menu, a photo taken; the crop question is up. */
	private static void photo(BigPic big) throws IOException {
		// Opens the menu; the second button in its container takes a photo.
		big.findViewById(R.id.bt_titleright).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.llyt_btn_container)).getChildAt(1).performClick();
		Intent camera = shadowOf(big).getNextStartedActivityForResult().intent;
		// Writes a 30 by 30 photo where the camera was told to write.
		image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30);
		shadowOf(big).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The doctor's details as the server answers them. */
	private String doctorDetail(String id) throws Exception {
		final String[] answer = new String[1];
		Map<String, String> form = new HashMap<String, String>();
		form.put("id", id);
		// Fetched through the app's own HttpHelper; on error the error text is returned instead.
		HttpHelper.post(context, form, "203.0.113.10/app/showDoctorDetail.do", new HttpHelper.HttpCallback() {
			public void onSuccess(String response) { answer[0] = response; }
			public void onError(String error) { answer[0] = error; }
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	private List<BandChatMessage> messages(String patient) throws Exception {
		// Ordered by id, so index 0 is the oldest stored message between this doctor and patient.
		return db().getBandleChatMessageDao().queryBuilder().orderBy("id", true).where().eq("clinicId", "10001").and()
				.eq("fromUserid", patient).query();
	}

	private ChatHistroy history(String patient) throws Exception {
		// The conversation row, or null when there is none.
		return db().getChatHistoryDao().queryBuilder().where().eq("clinicId", "10001").and().eq("fromUserid", patient)
				.queryForFirst();
	}

	private static ChatHistroy history(String patient, String nick, String ps, String type, String content, int unread,
			Date date) {
		ChatHistroy h = new ChatHistroy();
		// Always the fixed clinic id, which matches loginAsDoctor("10001") in these tests.
		h.setClinicId("10001");
		h.setFromUserid(patient);
		h.setNickName(nick);
		h.setPsName(ps);
		h.setType(type);
		h.setContent(content);
		h.setUnread(unread);
		h.setDate(date);
		return h;
	}

	/** The conversation list's label for the patient, as the chat tab shows it. */
	private String label(String patient) {
		MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.lv_chat);
		shadowOf(list).populateItems();
		// Reads the first row only, so it assumes a single conversation.
		return ((TextView) list.getChildAt(0).findViewById(R.id.tv_near_mesage)).getText().toString();
	}

	private static String row(ListView list, int position, int id) {
		View v = list.getChildAt(position).findViewById(id);
		// Hidden views give an empty string, so a test can assert that a badge is absent.
		return v.getVisibility() == View.VISIBLE ? texts(v) : "";
	}

	private static String shown(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chatdetail);
		// populateItems lays out the adapter's rows so their texts can be read.
		shadowOf(list).populateItems();
		return texts(list);
	}

	private static void panel(ChatActivity chat, int item) {
		// Each panel item is a compound view whose click listener sits on the inner ll.
		chat.findViewById(item).findViewById(R.id.ll).performClick();
	}

	/**
	 * Unlike the account tests, these ids are the EditTexts themselves.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static AddModelActivity startFor(Activity from, int button) {
		from.findViewById(button).performClick();
		// The clicked button starts the form for a result, and the started intent is used to build
		// it.
		return start(AddModelActivity.class, shadowOf(from).getNextStartedActivityForResult().intent);
	}

	/** Saves the template screen and hands its result back to the list. */
	private static void deliver(AddModelActivity add, ModelMsgActivity models) {
		add.findViewById(R.id.bt_titleright).performClick();
		assertTrue(add.isFinishing());
		// The form's own intent stands for the request the list sent, so the list's result handler
		// takes it as its reply.
		shadowOf(models).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** The media store: one row for any item asked; its scanner answers a file's own uri. */
	private static void mediaStore(final String[] columns, final Object... row) {
		// query ignores the uri and arguments and returns the single row, so any image or video
		// lookup gets this path or size.
		ContentProvider media = new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(row);
				return c;
			}

			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// call answers the scanner with the file uri of the path passed as arg.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the media authority, replacing any provider an earlier call registered.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. x is fixed at 10, and y sets the height, with
		// smaller values higher up.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	private static File image(File file, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Seeded by size, so the same size always gives the same image.
		Random random = new Random(size);
		for (int i = 0; i < size * size; i++) {
			image.setRGB(i % size, i / size, random.nextInt()); // noise: a PNG of about 3 bytes a pixel
		}
		// Creates any missing folders, such as the camera's output folder.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Puts a voice file on the server (through its upload) and answers its url. */
	private String voiceOnServer() throws Exception {
		final String[] answer = new String[1];
		Map<String, String> form = new HashMap<String, String>();
		form.put("messageType", "voice");
		form.put("senderId", "10001");
		form.put("receiverId", "20003");
		File voice = new File(context.getCacheDir(), "v.amr");
		// 1500 bytes, the length the download is later checked against.
		Files.write(voice.toPath(), new byte[1500]);
		HttpHelper.postFile(context, "203.0.113.10/app/sendMessage.do", voice, form, new HttpHelper.HttpCallback() {
			public void onSuccess(String response) { answer[0] = response; }
			public void onError(String error) { answer[0] = error; }
		});
		waitFor(() -> answer[0] != null);
		// The url is the content field of the stored message the server returns.
		return JSON.parseObject(answer[0]).getJSONObject("returnValue").getString("content");
	}

	private static String message(String patient, String text, long ago) {
		// createTime lies ago milliseconds in the past.
		return "{\"messageType\":\"text\",\"senderId\":\"" + patient + "\",\"content\":\"" + text
				+ "\",\"nickName\":\"Zhao\",\"icon\":\"\",\"createTime\":" + (System.currentTimeMillis() - ago) + "}";
	}

	/** The push SDK's broadcast for a payload message; as on a device, each one gets a new receiver. */
	private void push(String json) throws Exception {
		// onReceive is called directly, and idle then runs whatever it posted.
		new PushDemoReceiver().onReceive(context, pushIntent().putExtra("payload", json.getBytes("UTF-8")));
		idle();
	}

	private Intent pushIntent() {
		// Scoped to the app's package, so the broadcast query finds only the app's own receiver.
		return new Intent("com.igexin.sdk.action.com.sollavan.bandle").setPackage(context.getPackageName())
				.putExtra("action", 10001);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static boolean playing(List<ShadowMediaPlayer> players, File file) {
		for (ShadowMediaPlayer p : players) {
			// A player counts when it is started and its data source is the same file path.
			if (p.getState() == ShadowMediaPlayer.State.STARTED
					&& DataSource.toDataSource(file.getPath()).equals(p.getDataSource())) {
				return true;
			}
		}
		return false;
	}
}

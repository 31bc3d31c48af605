/*
 * Runs one chat conversation between the signed-in clinic account and a single peer, identified by
 * the "openid" extra of the launching intent. Stored messages and the conversation-list row
 * (ChatHistroy) come from ORMLite DAOs on DatabaseHelper. New text, location and news items go out
 * through sendmessage, and voice, image and video files go out through uploadfile. Only after the
 * server answers status "OK" is each message appended to listb, shown by ChatMessageAdatper,
 * saved, and upserted into ChatHistroy. Incoming messages arrive as a "chat" broadcast carrying a
 * stored message id. The picker, camera, crop and capture screens report back through
 * onActivityResult request codes, and the Handler routes their finished files into uploadfile.
 */
package com.sollavan.bandle.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.sollavan.bandle.BandleAplication;
import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.DatabaseHelper;
import com.sollavan.bandle.HttpHelper;
import com.sollavan.bandle.HttpHelper.HttpCallback;
import com.sollavan.bandle.R;
import com.sollavan.bandle.adreebook.SSUser;
import com.sollavan.bandle.utilandviews.BandleTitleView;
import com.sollavan.bandle.utilandviews.ChatEditextView;
import com.sollavan.bandle.utilandviews.Dialg_exit;
import com.sollavan.bandle.utilandviews.FileUtils;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements OnClickListener{
	private Intent mIntent;
	private RelativeLayout rl;
	private RelativeLayout rl_animotion;
	private ImageView iv_annimotion;
	private TextView tv_quxiaofasong;
	private ListView lv_chatdetail;
	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;
	/**
	 * Messages shown by the adapter; the same list object is handed to ChatMessageAdatper in init,
	 * so every add must be followed by notifyDataSetChanged.
	 */
	private List<BandChatMessage> listb;
	private AnimationDrawable animationDrawable;
	private ChatEditextView ctet;
	/**
	 * Avatar URL for own messages, read from preferences in init; rightpic is the peer's avatar
	 * from the last matching SSUser row and stays null when none matches.
	 */
	private String leftpic;
	private String rightpic;
	private DatabaseHelper databaseHelper;
	private ChatMessageAdatper adatper;
	/**
	 * Handles incoming messages: the sender side stores the message first and broadcasts only its
	 * id, which is loaded here, appended, scrolled to, and mirrored into the conversation-list
	 * row.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("chat")){
				if(databaseHelper == null){
					databaseHelper = new DatabaseHelper(mContext);
					
				}
				BandChatMessage bandleChatMessage;
				try {
					// The "msgid" extra defaults to 0 when missing, and queryForId then looks up
					// id 0.
					bandleChatMessage = databaseHelper.getBandleChatMessageDao().queryForId(intent.getIntExtra("msgid", 0));
					listb.add(bandleChatMessage);
					adatper.notifyDataSetChanged();
					lv_chatdetail.setSelection(listb.size() -1);
				List<ChatHistroy> list   = null;
				QueryBuilder<ChatHistroy, Integer> builder = databaseHelper.getChatHistoryDao().queryBuilder();
				list = builder.where().eq("clinicId", bandleChatMessage.getClinicId()).and().eq("fromUserid", bandleChatMessage.getFromUserid()).query();
			
				// Upsert keyed on clinicId plus fromUserid: an existing row is refreshed with the
				// latest content, date and type, otherwise one is created. unread is forced to 0
				// because this screen is open and the message has been seen.
				if(list != null && !list.isEmpty()){
					ChatHistroy ch = list.get(0);
					ch.setUnread(0);
					ch.setContent(bandleChatMessage.getContent());
					ch.setDate(bandleChatMessage.getDate());
					ch.setIcon(historyImage);
					ch.setType(bandleChatMessage.getType());
					ch.setNickName(bandleChatMessage.getNickName());
					// Unlike the send paths, which use the intent's "nickName", the display name
					// here comes from the received message itself.
					ch.setPsName(bandleChatMessage.getPsName());
					databaseHelper.getChatHistoryDao().update(ch);
				}else{
					ChatHistroy ch = new ChatHistroy();
					ch.setClinicId(bandleChatMessage.getClinicId());
					ch.setFromUserid(bandleChatMessage.getFromUserid());
					ch.setIcon(historyImage);
					ch.setNickName(bandleChatMessage.getNickName());
					ch.setType(bandleChatMessage.getType());
					ch.setPsName(bandleChatMessage.getPsName());
					ch.setDate(bandleChatMessage.getDate());
					ch.setContent(bandleChatMessage.getContent());
					ch.setUnread(0);
					databaseHelper.getChatHistoryDao().createIfNotExists(ch);
				}
				
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Result intent of the last gallery pick or video capture; the cached dialogs read this field
	 * rather than a captured value, so a reused dialog always acts on the newest result.
	 */
	private Intent initent_data;
	private Dialg_exit dialg_exit;
	private Dialg_exit dialg_exit2;
	private Dialg_exit dialg_exit3;
	/**
	 * A notification tap re-targets this already running screen to the conversation in the new
	 * intent; init registers the receiver again, so it is unregistered first to avoid a second
	 * registration.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getBooleanExtra("fromNotify", false)){
			mIntent = intent;
			unregisterReceiver(mBroadcastReceiver);
			init();		
		}
		
	}
	
	/**
	 * Relative temp path for the photo; the picker and camera handlers overwrite it with a
	 * timestamped name before each use.
	 */
	private String filename = "temp/photo1.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mIntent = this.getIntent();
		init();
	}
	
	
	

	/**
	 * The stopped flag is stored in shared preferences, presumably read elsewhere, so it flips
	 * here and back in onResume.
	 */
	@Override
	protected void onStop() {
		ShareprefessUtill.setIsStop(mContext, true);
		super.onStop();
	}

	@Override
	protected void onResume() {
		ShareprefessUtill.setIsStop(mContext, false);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the extra-input panel if it is open; returning without calling super
		// keeps the activity open for that press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ctet.layout.getVisibility() == View.VISIBLE) {
				ctet.layout.setVisibility(View.GONE);
				Log.e("RG", "111");
				return false;
			} else {
				ChatActivity.this.finish();
				
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Listens only for the "chat" action; it must stay balanced with the unregister calls in
	 * onNewIntent and onDestroy.
	 */
	private void registerBoradcastReceiver(){
		 IntentFilter myIntentFilter = new IntentFilter();
		 myIntentFilter.addAction("chat");
		 registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * Teardown order: stop the recording animation, clear the in-chat flag, close the DB helper,
	 * drop the receiver, call the application's chacelNet, then release the shared MediaPlayer
	 * used by getVoiceTime.
	 */
	@Override
	protected void onDestroy() {
		if(animationDrawable != null){
			tryRecycleAnimationDrawable(animationDrawable);
		}
		
		ShareprefessUtill.setIsInChat(this, false);
		databaseHelper.close();
		unregisterReceiver(mBroadcastReceiver);
		BandleAplication app = (BandleAplication) getApplication();
		app.chacelNet();	
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Shows the recording overlay and starts the frame animation from the recording drawable;
	 * animationDrawable is kept so stopanimotion and onDestroy can stop it.
	 */
	private void setanimotion(){
		rl_animotion.setVisibility(View.VISIBLE);
		iv_annimotion.setVisibility(View.VISIBLE);
		iv_annimotion.setBackgroundResource(R.drawable.recording);
		animationDrawable =  (AnimationDrawable)iv_annimotion.getBackground();
		animationDrawable.start();
	}
	/**
	 * Hides the overlay and resets the hint text that an upward swipe changed during recording.
	 */
	private void stopanimotion(){
		rl_animotion.setVisibility(View.GONE);
		iv_annimotion.setVisibility(View.GONE);
		tv_quxiaofasong.setText("手指上滑取消发送");
		animationDrawable.stop();
	}

	private File file;
	private BandleTitleView view_title;
	private String historyImage;
	/**
	 * Builds the screen for the conversation in mIntent. It records the current chat peer, loads
	 * the peer avatar and stored messages, wires the input bar, creates the adapter and registers
	 * the receiver. It then clears the unread count and, when opened from the main page, sends the
	 * supplied news item at once.
	 */
	private void init() {
		ShareprefessUtill.setIsInChat(this, true);
		ShareprefessUtill.setIsCrrentChater(this, mIntent.getStringExtra("openid"));
		if(databaseHelper == null){
			databaseHelper = new DatabaseHelper(this);
			
		}
		
		try {
			List<SSUser>	ssuserlist = null;
			QueryBuilder<SSUser, Integer> queryBuilder = databaseHelper.getSuserDao().queryBuilder();
			// SSUser rows link a doctorid (the clinic id from preferences) to a userid (the peer
			// openid); the last row found supplies the peer icon.
			ssuserlist = queryBuilder.where().eq("doctorid", ShareprefessUtill.getCickid(mContext)).and().eq("userid", mIntent.getStringExtra("openid")).query();
			if(ssuserlist != null && !ssuserlist.isEmpty()){
				rightpic = ssuserlist.get(ssuserlist.size() -1).getUser().getIcon();
			}
			List<BandChatMessage> storedMessages = null;
			QueryBuilder<BandChatMessage, Integer> builder = databaseHelper.getBandleChatMessageDao().queryBuilder();
			// Both directions of a conversation are stored with fromUserid set to the peer's
			// openid (see sendmessage), so this single query returns the whole history.
			storedMessages = builder.where().eq("clinicId", ShareprefessUtill.getCickid(mContext)).and().eq("fromUserid", mIntent.getStringExtra("openid")).query();
			if(storedMessages != null && !storedMessages.isEmpty()){
				listb = storedMessages;
				Log.e("text", listb.get(listb.size() -1).getContent());
			}else{
				listb = new ArrayList<BandChatMessage>();
			}
			
			
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		view_title = (BandleTitleView)findViewById(R.id.view_title);
		view_title.setleftOnclickliner(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ctet = (ChatEditextView)findViewById(R.id.ctet);
		iv_annimotion = (ImageView)findViewById(R.id.iv_animoton);	
		tv_quxiaofasong = (TextView)findViewById(R.id.tv_quxiaofasong);
		// setinit puts the input bar in its starting state before the listeners below are
		// attached.
		ctet.setinit();
		ctet.setlocationListner(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgress("", "");
				// Location messages carry empty content; only the type "location" tells the server
				// what to send.
				sendmessage("", "location", "", "", "", "", "");
			}
		});
		
		ctet.setvedioListner(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
				// Capture is limited to 5,242,880 bytes (5 × 1024 × 1024) and 10 seconds; request
				// code 22 later checks the same byte limit.
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880L);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);// 限制时长  
				startActivityForResult(intent, 22);
			}
		});
		ctet.sethuanjiao(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HuanjiaoSoucangActivity.class);
				startActivityForResult(intent, 50);
			}
		});
		ctet.setmsgsOnclister(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ModelMsgActivity.class);
				startActivityForResult(intent, 11);
				
			}
		});
		ctet.setaddLister(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty add-button text makes it toggle the extra-input panel, and any other
				// text makes it send; the text watcher below switches between these states.
				if ("".equals(ctet.bt_add.getText())) {
					HideKeyboard(v);
					if (ctet.layout.getVisibility() == View.GONE)
						ctet.layout.setVisibility(View.VISIBLE);
					else
						ctet.layout.setVisibility(View.GONE);
					
					
				}else{
					// Sending blank text is refused with a toast and the field is not cleared.
					if("".equals(ctet.getedtext())){
						Toast.makeText(mContext, getResources().getString(R.string.nonull), Toast.LENGTH_LONG).show();
						return;
					}
					sendmessage(ctet.getedtext(), "text", "", "", "", "", "");
					ctet.setclear();
				}
				
			}
		});
		
		// Press-and-hold voice recording: down starts the recorder and animation and remembers the
		// touch y, and up stops and either uploads or discards.
		ctet.setontchlser(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					stoprecord(isfasong);
					stopanimotion();
					Log.e("RG", "up");
					break;
				case MotionEvent.ACTION_MOVE:
		            // Any move above the starting point cancels, e.g. down at y=500 then move to
		            // y=480 gives 480-500=-20 < 0, so isfasong becomes false. Moving back down
		            // does not restore it; only the next down resets it.
		            if (event.getY() - y < 0)  
		            {  
		                //上滑取消录音  
		            	isfasong = false;
		            	tv_quxiaofasong.setText("松开手指取消发送");

						Log.e("RG", y + "move" + event.getY());
		                break;  
		            }  
					break;
				case MotionEvent.ACTION_DOWN:
					record();
					isfasong = true;
					setanimotion();
					Log.e("RG", "down");
					// y is stored after record() so later moves compare against the point where
					// the press began.
					y = event.getY();
				break;
				}
				// Returning false leaves the event unconsumed so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		//从相册选择图片

		ctet.setphtolister(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideKeyboard(ctet);
				Date date = new Date();
				// A fresh timestamped name per pick keeps crop output from overwriting an earlier
				// file; mImageUri is the target the crop intent writes to.
				filename = "temp/" + date.getTime() + ".jpg";
				mImageUri = FileUtils.getTempFileUri(filename,mContext);
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
				startActivityForResult(intent, 3);
			}
		});
		
		ctet.settakephtolister(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideKeyboard(ctet);
				Date date = new Date();
				filename = "temp/" + date.getTime() + ".jpg";
				mImageUri = FileUtils.getTempFileUri(filename,mContext);
				// The camera writes the full-size photo into mImageUri, and request code 4 reads
				// the file from that same URI.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						mImageUri);

				startActivityForResult(intent, 4);
				
			}
		});
		
		ctet.settexwacher(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("RG", "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.e("RG", "beforeTextChanged");
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("RG", " afterTextChanged" + s.toString());
				// Typing closes the extra-input panel; setfasong is applied on every edit, and an
				// emptied field goes back through setinit.
				if (ctet.layout.getVisibility() != View.GONE) {
					ctet.layout.setVisibility(View.GONE);
				}
				ctet.setfasong();
				if("".equals(s.toString())){
					ctet.setinit();
				}
				
				
			}
		});
		  rl = (RelativeLayout) findViewById(R.id.rl_login);
		  rl_animotion = (RelativeLayout) findViewById(R.id.rl_animoton);
		  rl.setOnClickListener(this);
		  lv_chatdetail = (ListView)findViewById(R.id.lv_chatdetail);

		  leftpic = ShareprefessUtill.getHeadimgurl(mContext);		
		 // The adapter's click listener hides the keyboard and the panel when a message row is
		 // tapped.
		 adatper = new ChatMessageAdatper(listb, this, leftpic, rightpic,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HideKeyboard(ctet);
				ctet.layout.setVisibility(View.GONE);
			}
		});
		lv_chatdetail.setAdapter(adatper);
		if(listb.size() > 0){
			lv_chatdetail.setSelection(listb.size() - 1);
		}
		
		 
		 view_title.setcentertext(mIntent.getStringExtra("nickName"));
		 // Icon stored on the conversation-list row by every upsert in this class.
		 historyImage = mIntent.getStringExtra("headimgurl");
		 // Registered only after listb and adatper exist, since the receiver appends to both.
		 registerBoradcastReceiver();
		 try {
				List<ChatHistroy> list   = null;
				QueryBuilder<ChatHistroy, Integer> builder = databaseHelper.getChatHistoryDao().queryBuilder();
				// Opening the conversation marks it read by setting the first matching history
				// row's unread count to 0.
				list = builder.where().eq("clinicId", ShareprefessUtill.getCickid(mContext)).and().eq("fromUserid", mIntent.getStringExtra("openid")).query();
				if(list != null && !list.isEmpty()){
					ChatHistroy ch = list.get(0);
					ch.setUnread(0);
					databaseHelper.getChatHistoryDao().update(ch);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		// The news fields arrive as extras; the progress shown here is dismissed by sendmessage's
		// callbacks.
		if(mIntent.getBooleanExtra("isfrommainpage", false)){
			sendmessage("", "news", mIntent.getStringExtra("title"), mIntent.getStringExtra("description"), mIntent.getStringExtra("imageURL"), 
					mIntent.getStringExtra("openURL"), mIntent.getStringExtra("kbid"));
			showProgress("", "");
		}
	}

	

	/**
	 * Y coordinate of the last ACTION_DOWN, compared against move events to detect the cancel
	 * swipe.
	 */
	private float y;
	/**
	 * Whether the current recording should be uploaded on release; set true on down and cleared by
	 * an upward move.
	 */
	protected boolean isfasong;

	

	/**
	 * Creates a new recorder only when none exists; stoprecord nulls the field, so each press
	 * normally gets a new timestamped file.
	 */
	private void record() {
		if (mediaRecorder == null) {
			
			String voiceFileName = "temp/" + new Date().getTime() + ".mp3";
			
			file = FileUtils.getTempFile(voiceFileName, mContext);
			
			String path = file.getAbsolutePath();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 60000 ms caps a clip at 60 seconds; the info listener then stops it using the
			// current isfasong, as a finger release would.
			mediaRecorder.setMaxDuration(60000);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						Toast.makeText(mContext, "录音时间已达上限", Toast.LENGTH_LONG)
								.show();
						stoprecord(isfasong);
					}
				}
			});
		}
		try {
			
			// prepare must come before start; failures are only logged and no toast is shown.
			mediaRecorder.prepare();
			mediaRecorder.start();
			Log.e("text", "starting……");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("text", "prepare failed");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("text", "prepare failed ioexception");
		}

	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field's current value.
	 */
	private void stoprecord(boolean isfasong) {
		if (mediaRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// e.g. on a very quick tap, so it is caught and cleanup continues.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// reset, release and null always follow, so the next press builds a new recorder
			// instead of reusing a released one.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			Log.e("text", "stop");
			// getVoiceTime rounds down to whole seconds, so a 900 ms clip gives 0 and is rejected
			// as too short, while 1500 ms gives 1 and proceeds.
			if (getVoiceTime(file.getPath()) < 1) {
				Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_LONG).show();
			} else {
				if (isfasong) {
					uploadfile(file, "voice");
					
				} else {
					Toast.makeText(mContext, "录音已取消", Toast.LENGTH_LONG).show();
					if(file != null && file.exists()){
						file.delete();
					}
				}
			}
		}
	}


	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login:
			Log.e("RG", "rl+all");
			HideKeyboard(v);
			ctet.layout.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Static and driven by the view's own context, so any view on this screen can be passed in.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = ((InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hiding is attempted only while the input method reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * Posts a file as a multipart send with the message type, receiver and sender ids. On "OK" it
	 * records the message locally the same way sendmessage does, except that content is the local
	 * file path.
	 */
	private void uploadfile(final File file,final String type){
		showProgress("", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageType", type);
		map.put("receiverId", mIntent.getStringExtra("openid"));
		map.put("senderId", ShareprefessUtill.getCickid(mContext));
		// Video uploads carry fixed title and description values; other file types send both as
		// empty strings.
		if(type.equals("video")){
			map.put("title", "v_title");
		map.put("description", "v_description");
		}else{
			map.put("title", "");
			map.put("description", "");
		}
		
		HttpHelper.postFile(mContext, "203.0.113.10/app/sendMessage.do", file, map, new HttpCallback() {
			
			@Override
			public void onSuccess(String response) {
				dismissProgress();
				Log.e("text", "filess:"+response);
				try {
					JSONObject json = new JSONObject(response);
					if("OK".equals(json.opt("status"))){
						BandChatMessage bandleChatMessage = new BandChatMessage();
						bandleChatMessage.setIsleft(true);
						bandleChatMessage.setClinicId(ShareprefessUtill.getCickid(mContext));
						bandleChatMessage.setFromUserid(mIntent.getStringExtra("openid"));
						// The local file path is stored as content so the adapter can play or show
						// the file from disk.
						bandleChatMessage.setContent(file.getPath());
						if("voice".equals(type)){
							// Voice duration is measured again from the file, in whole seconds,
							// for the message row.
							bandleChatMessage.setDuration(getVoiceTime(file.getPath()));
						}
						bandleChatMessage.setType(type);
						bandleChatMessage.setIcon(ShareprefessUtill.getHeadimgurl(ChatActivity.this));
						Date curDate = new Date(System.currentTimeMillis());
						bandleChatMessage.setDate(curDate);
						// The first message in an empty list always shows its date; later ones let
						// TimeUtil.isShowdate decide from the previous message's date.
						if(listb.size() > 0){
							bandleChatMessage.setShowDate(TimeUtil.isShowdate(listb.get(listb.size() -1).getDate()));
						}else{
							bandleChatMessage.setShowDate(true);
						}
						listb.add(bandleChatMessage);
						
						adatper.notifyDataSetChanged();
						lv_chatdetail.setSelection(listb.size() -1);
						try {
							databaseHelper.getBandleChatMessageDao().create(bandleChatMessage);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						List<ChatHistroy> list  = null;
						QueryBuilder<ChatHistroy, Integer> builder = null;
						try {
							builder = databaseHelper.getChatHistoryDao().queryBuilder();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						try {
							// When building the query failed, builder is still null here.
							list = builder.where().eq("clinicId", bandleChatMessage.getClinicId()).and().eq("fromUserid", bandleChatMessage.getFromUserid()).query();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Same clinicId and fromUserid upsert as in the receiver, but psName comes
						// from the intent's "nickName".
						if(list != null && !list.isEmpty()){
							ChatHistroy ch = list.get(0);
							ch.setUnread(0);
							ch.setContent(bandleChatMessage.getContent());
							ch.setDate(bandleChatMessage.getDate());
							ch.setIcon(historyImage);
							ch.setType(bandleChatMessage.getType());
							ch.setNickName(bandleChatMessage.getNickName());
							ch.setPsName(mIntent.getStringExtra("nickName"));
							try {
								databaseHelper.getChatHistoryDao().update(ch);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}else{
							ChatHistroy ch = new ChatHistroy();
							ch.setClinicId(bandleChatMessage.getClinicId());
							ch.setFromUserid(bandleChatMessage.getFromUserid());
							ch.setIcon(historyImage);
							ch.setType(bandleChatMessage.getType());
							ch.setNickName(bandleChatMessage.getNickName());
							ch.setPsName(mIntent.getStringExtra("nickName"));
							ch.setDate(bandleChatMessage.getDate());
							ch.setContent(bandleChatMessage.getContent());
							ch.setUnread(0);
							try {
								databaseHelper.getChatHistoryDao().createIfNotExists(ch);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}else{
						Toast.makeText(mContext, "发送失败，您不是对方的当前关注对象", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				Log.e("text", "fi:"+error);
				dismissProgress();
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_LONG).show();
				
			}
		});
	}

	private Uri mImageUri;

	@SuppressWarnings("deprecation")
	private void cropImageUri(Uri uri, int outputX, int outputY,
			int requestCode) {

		// Asks the system crop activity to scale the image to outputX × outputY and write a JPEG
		// into mImageUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		// With return-data false the cropped bitmap goes to the EXTRA_OUTPUT URI instead of the
		// result intent, which is why request code 2 reads mImageUri.
		intent.putExtra("return-data", false);

		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, requestCode);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("RG", requestCode + "" + resultCode);
		// Request codes: 11 template text, 3 gallery pick, 2 crop result, 4 camera photo, 50
		// health-education item, 22 video capture. Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				boolean isfasong = data.getBooleanExtra("isfasong", false);
				if (isfasong) {
					// Template text only fills the input field; the user still sends it.
					ctet.setettext(data.getStringExtra("content"));
				}
			}
			if (requestCode == 3) {
				initent_data = data;
				
				// Each dialog is built once and reused; the listeners read initent_data and
				// mImageUri at click time, so later results are still handled correctly.
				if(dialg_exit ==null){
					
					dialg_exit = new Dialg_exit(mContext, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit.dismiss();
							// The first option crops the picked image to 1024 × 1024, and the crop
							// result returns as request code 2.
							cropImageUri(initent_data.getData(), 1024, 1024, 2);
						}
					}, "您需要裁剪吗？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialg_exit.dismiss();
							Uri originalUri = initent_data.getData();
							String[] proj = { MediaStore.Images.Media.DATA };
							// The second option resolves the content URI to a file path through
							// the media DATA column.
							Cursor cursor = managedQuery(originalUri, proj, null,
									null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(column_index);
							Log.e("text", "path:" + path);
							file = new File(path);
							Log.e("text", "filelength:"+file.length()/ 1024 );
							// Files of 2,097,152 bytes (2 MiB) or more are recompressed first,
							// e.g. 3,000,000 bytes gets compressed and 1,500,000 is sent as is.
							if(file.length() >= 2097152){
								Toast.makeText(mContext, "图片太大,正在压缩", Toast.LENGTH_LONG).show();
								file = FileUtils.compressImage("tep/" + new Date().getTime() + ".jpg", BitmapFactory.decodeFile(file.getPath()), mContext);
							}
							handler.sendEmptyMessage(100);
						}
					});
				}
				dialg_exit.show();
			} else {
				if (requestCode == 2) {
					// Crop output is always written to mImageUri, so the file is rebuilt from that
					// path.
					file = new File(mImageUri.getPath());
					handler.sendEmptyMessage(100);
				}
				if (requestCode == 4){

					if(dialg_exit2 ==null){
						dialg_exit2 = new Dialg_exit(mContext, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit2.dismiss();
								// Camera photos are cropped in place: input and output are both
								// mImageUri.
								cropImageUri(mImageUri, 1024, 1024, 2);
							}
						}, "您需要裁剪吗？", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit2.dismiss();
								file = new File(mImageUri.getPath());
								if(file.length() >= 2097152){
									Toast.makeText(mContext, "图片太大,正在压缩", Toast.LENGTH_LONG).show();
									file = FileUtils.compressImage("tep/" + new Date().getTime() + ".jpg", BitmapFactory.decodeFile(file.getPath()), mContext);
								}
								handler.sendEmptyMessage(100);
							}
						});
					}
					dialg_exit2.show();
					
				}
				if(requestCode == 50){
					// The chosen item arrives as extras and is sent as a "news" message, like the
					// main-page entry path in init.
					sendmessage("", "news", data.getStringExtra("title"),
							data.getStringExtra("description"), data.getStringExtra("imageURL"),
							data.getStringExtra("openURL"), data.getStringExtra("kbid"));
					showProgress("", "");
				}
				if(requestCode == 22){
					initent_data = data;
					
					if(dialg_exit3 ==null){
						
						dialg_exit3 = new Dialg_exit(mContext, new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit3.dismiss();
								Uri videoUri  = initent_data.getData();
								Cursor mediaCursor = managedQuery(videoUri, null, null, null, null);
							
								mediaCursor.moveToFirst();
								// The path is read through the DATA column name, and size through
								// the video SIZE column of the same row.
								String path = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA));
								file = new File(path);
								int size = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media.SIZE)); 
								
								Log.e("RG", size + path);
								// Clips over 5,242,880 bytes are refused with a toast and nothing
								// is uploaded; otherwise message 200 starts a video upload.
								if (size > 5242880 ) {
									Toast.makeText(mContext, "您所发送的视频过大，请重新选择！", Toast.LENGTH_LONG).show();
							    
								}else{
									handler.sendEmptyMessage(200);
								}
								
							}
						},"您确定要发送这段视频吗？", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialg_exit3.dismiss();
								
							}
						});
						
					}
					dialg_exit3.show();
					
				}
			}
		}

	}
	/**
	 * Sends a non-file message by form post. Only an "OK" status adds it locally: then it is
	 * appended, shown, saved and upserted into the conversation list. Any other status, or an
	 * unparsable reply, shows a toast and stores nothing.
	 */
	private void sendmessage(final String content,final String type,final String title,final String description,final String imageURL,
			final String openURL,final String kbid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageType", type);
		map.put("receiverId", mIntent.getStringExtra("openid"));
		map.put("content", content);
		map.put("senderId", ShareprefessUtill.getCickid(mContext));
		// Only news messages send the four extra fields; kbid is never posted and is kept only on
		// the local message.
		if("news".equals(type)){
			map.put("title", title);
			map.put("description", description);
			map.put("imageURL", imageURL);
			map.put("openURL", openURL);
		}
		HttpHelper.post(ChatActivity.this, map, "203.0.113.10/app/sendMessage.do", new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				dismissProgress();
				try {
					JSONObject json = new JSONObject(response);
					if("OK".equals(json.opt("status"))){
						
					}else{
						Toast.makeText(mContext, "发送失败，您不是对方的当前关注对象", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发送失败");
					return;
				}	
				Log.e("text", "text:"+response);
				BandChatMessage bandleChatMessage = new BandChatMessage();
				// News data goes into the message's huanjiao fields, which is where the adapter
				// reads it.
				if ("news".equals(type)) {
					bandleChatMessage.setHuanjiaotitle(title);
					bandleChatMessage.setHuanjiaocent(description);
					bandleChatMessage.setHuanjiaourl(imageURL);
					bandleChatMessage.setHuanjiaoopenurl(openURL);
					bandleChatMessage.setHuanjiaoid(kbid);
				}
				
				// Own messages are stored with isleft true and fromUserid set to the peer, the
				// same key the receiver and init use for that conversation.
				bandleChatMessage.setIsleft(true);
				bandleChatMessage.setClinicId(ShareprefessUtill.getCickid(mContext));
				bandleChatMessage.setFromUserid(mIntent.getStringExtra("openid"));
				bandleChatMessage.setContent(content);
				bandleChatMessage.setType(type);
				bandleChatMessage.setIcon(ShareprefessUtill.getHeadimgurl(ChatActivity.this));
				Date curDate = new Date(System.currentTimeMillis());
				bandleChatMessage.setDate(curDate);
				// Same first-message and date-gap rule as in uploadfile.
				if(listb.size() > 0){
					bandleChatMessage.setShowDate(TimeUtil.isShowdate(listb.get(listb.size() -1).getDate()));
				}else{
					bandleChatMessage.setShowDate(true);
				}
				listb.add(bandleChatMessage);
				
				adatper.notifyDataSetChanged();
				lv_chatdetail.setSelection(listb.size() -1);
				try {
					databaseHelper.getBandleChatMessageDao().create(bandleChatMessage);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				List<ChatHistroy> list   =  null;
				QueryBuilder<ChatHistroy, Integer> builder = null;
				try {
					builder = databaseHelper.getChatHistoryDao().queryBuilder();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				try {
					list = builder.where().eq("clinicId", bandleChatMessage.getClinicId()).and().eq("fromUserid", bandleChatMessage.getFromUserid()).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				// Same upsert as uploadfile: the latest content and type become the preview, and
				// unread stays 0.
				if(list != null && !list.isEmpty()){
					ChatHistroy ch = list.get(0);
					ch.setUnread(0);
					ch.setContent(bandleChatMessage.getContent());
					ch.setDate(bandleChatMessage.getDate());
					ch.setIcon(historyImage);
					ch.setType(bandleChatMessage.getType());
					ch.setNickName(bandleChatMessage.getNickName());
					ch.setPsName(mIntent.getStringExtra("nickName"));
					try {
						databaseHelper.getChatHistoryDao().update(ch);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else{
					ChatHistroy ch = new ChatHistroy();
					ch.setClinicId(bandleChatMessage.getClinicId());
					ch.setFromUserid(bandleChatMessage.getFromUserid());
					ch.setIcon(historyImage);
					ch.setNickName(bandleChatMessage.getNickName());
					ch.setPsName(mIntent.getStringExtra("nickName"));
					ch.setDate(bandleChatMessage.getDate());
					ch.setContent(bandleChatMessage.getContent());
					ch.setType(bandleChatMessage.getType());
					ch.setUnread(0);
					try {
						databaseHelper.getChatHistoryDao().createIfNotExists(ch);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			// Network failure dismisses the progress and shows a toast; the message is neither
			// shown nor saved.
			@Override
			public void onError(String error) {
				
				dismissProgress();
				showToast("发送失败");
				Log.i("text", error);
				
			}
		});
		
	}
	
	
	/**
	 * Measures a media file's length in whole seconds with the single MediaPlayer kept in the
	 * mediaPlayer field, creating it on first use.
	 */
	private int getVoiceTime(String path) {
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		try {
			// reset returns the reused player to its idle state, which setDataSource requires
			// after an earlier prepare.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			int durationMs = mediaPlayer.getDuration();
			// Integer division truncates, e.g. 2999 ms gives 2.
			int seconds = durationMs / 1000;
			Log.e("text", seconds + "---------------");
			return seconds;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
			Toast.makeText(mContext, "数据已损坏", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Every caught exception falls through to 0, which stoprecord treats as too short.
		return 0;
	}

	/**
	 * Stops the animation and clears the callback of every frame and of the drawable itself, so
	 * none of them still refers back to the view.
	 */
	private void tryRecycleAnimationDrawable(AnimationDrawable animationDrawable) {  
	    if (animationDrawable != null) {  
	        {  
	        	animationDrawable.stop();
	        	for(int i = 0;i< animationDrawable.getNumberOfFrames();i++){
	        		Drawable d = animationDrawable.getFrame(i);
	        		d.setCallback(null);
	        	}
	           animationDrawable.setCallback(null);
	        }  
	    }  
	} 

	/**
	 * Routes the prepared file to uploadfile: 100 for images from the gallery, camera or crop
	 * paths, and 200 for videos from the capture dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Uses the file field as it stands when the message is handled, so it must have been
			// set before the send.
			case 100:
				uploadfile(file, "image");
				break;
			case 200:
				uploadfile(file, "video");
				break;
			default:
				break;
			}
		};
	};
}

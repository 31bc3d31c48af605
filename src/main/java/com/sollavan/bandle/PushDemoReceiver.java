/*
 * Turns each push payload broadcast into a stored chat message, then posts a notification or sends
 * an in-app broadcast. The JSON payload is parsed into a BandChatMessage, completed with fields
 * from the raw JSON and preferences, and setMessagetoDatabase saves the sender, the message and
 * the conversation summary. Shared-preference flags then choose the outcome. Not logged in opens
 * the login screen, and a missing main screen opens MainActivity. A missing chat screen or a
 * different sender opens ChatActivity. Only a message from the sender currently on screen, while
 * not stopped, goes out as a package-limited broadcast with action chat.
 */
package com.sollavan.bandle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sollavan.bandle.adreebook.SSUser;
import com.sollavan.bandle.chat.BandChatMessage;
import com.sollavan.bandle.chat.ChatActivity;
import com.sollavan.bandle.chat.ChatHistroy;
import com.sollavan.bandle.loginaboaut.LoginActivity;
import com.sollavan.bandle.utilandviews.ShareprefessUtill;
import com.sollavan.bandle.utilandviews.TimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
	/**
	 * Holds the message parsed in the current onReceive call.
	 */
	private BandChatMessage bandleChatMessage;
	/**
	 * Created on first use in onReceive and closed after each save; setMessagetoDatabase relies on
	 * it being set.
	 */
	private DatabaseHelper databaseHelper;
	 /**
	  * Last notification id used. Each notification increments it, and reaching 1000 wraps it to
	  * 100, so ids cycle 101, 102 … 999, 100, 101 within one instance.
	  */
	 private int notificationId=100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("text", "onReceive() action=" + bundle.getInt("action"));
		
		// Only action 10001 with a non-null payload is handled; any other action falls through the
		// switch without effect.
		switch( bundle.getInt( "action" ) )
		{
			// payload message delivered by the push service
			case 10001:
			{				
				byte[] payload = bundle.getByteArray( "payload" );
				if (payload != null)
				{
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					
					Log.e("text", "Got Payload:" +data);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// fastjson fills the matching bean fields; icon and senderNoteName are then
					// read from the org.json copy into setIcon and setPsName, and optString yields
					// an empty string for a missing key.
					bandleChatMessage = JSON.parseObject(data, BandChatMessage.class);
					bandleChatMessage.setIcon(jsonObject.optString("icon"));
					bandleChatMessage.setPsName(jsonObject.optString("senderNoteName"));
					// Incoming messages are marked not-left and tagged with the clinic id stored
					// in preferences, the key the database queries filter on.
					bandleChatMessage.setIsleft(false);
					bandleChatMessage.setClinicId(ShareprefessUtill.getCickid(context));
					// createTime is taken as epoch milliseconds for the Date.
					Date dat=new Date(bandleChatMessage.getCreateTime());
					bandleChatMessage.setDate(dat);
					// Voice messages are flagged and their duration is divided by 1000, so a
					// payload value of 4000 is stored as 4.
					if("voice".equals(bandleChatMessage.getType()))
					{
						bandleChatMessage.setIsreadvoice(true);
						bandleChatMessage.setDuration(bandleChatMessage.getDuration()/1000);
					
					}
					// The message is saved before any notification or broadcast is issued, and the
					// helper is closed right after saving.
					if(databaseHelper==null){
						databaseHelper=new DatabaseHelper(context);
					}
					setMessagetoDatabase(bandleChatMessage,context);
					if(databaseHelper!=null)
					{
						databaseHelper.close();
					}
					//判断是否已登陆
					if(!ShareprefessUtill.getIsLoading(context)){
						NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
				        // Every notification here uses DEFAULT_ALL for sound, vibration and
				        // lights, and FLAG_AUTO_CANCEL so a tap clears it. FLAG_CANCEL_CURRENT
				        // with request code 0 replaces an earlier matching pending intent, so its
				        // extras come from this message.
				        Notification notif = new Notification(R.drawable.icon_lg, "你有一条新消息", System.currentTimeMillis());  
				        notif.defaults = Notification.DEFAULT_ALL;  
				        notif.flags = Notification.FLAG_AUTO_CANCEL;  
				        Intent in = new Intent(context, LoginActivity.class);  
				        PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);  
				        notif.setLatestEventInfo(context, "", "你有一条新消息", pi);  
				        notificationId++;  
				        if (notificationId==1000) {
							notificationId=100;
						}
				        nm.notify(notificationId, notif);  
					}else{
						  // Logged in but the main screen is not alive: the tap opens MainActivity
						  // with fromNotify, which selects the chat tab and starts ChatActivity
						  // with these extras.
						  if (!ShareprefessUtill.getIsInMain(context)) {
							  NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
						        Notification notif = new Notification(R.drawable.icon_lg, "你有一条新消息", System.currentTimeMillis());  
						        notif.defaults = Notification.DEFAULT_ALL;  
						        notif.flags = Notification.FLAG_AUTO_CANCEL;  
						        Intent in = new Intent(context, MainActivity.class);  
						      
						        in.putExtra("openid", bandleChatMessage.getFromUserid());
								// The note name is used whenever it is non-empty; otherwise the
								// nickname is used.
								if (TextUtils.isEmpty(bandleChatMessage.getPsName())) {
									 in.putExtra("nickName", bandleChatMessage.getNickName());
								}else{
									 in.putExtra("nickName", bandleChatMessage.getPsName());
								}
								in.putExtra("fromNotify", true);
								
						        in.putExtra("headimgurl", bandleChatMessage.getIcon());
						        PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);  
						        notif.setLatestEventInfo(context, "", "你有一条新消息", pi); 
						        notificationId++;  
						        if (notificationId==1000) {
									notificationId=100;
								}
						        nm.notify(notificationId, notif);  
						  }else{
							  // The main screen is alive but the chat screen is not: the tap goes
							  // straight to ChatActivity.
							  if (!ShareprefessUtill.getIsInChat(context)) {
								  NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
							        Notification notif = new Notification(R.drawable.icon_lg, "你有一条新消息", System.currentTimeMillis());  
							        notif.defaults = Notification.DEFAULT_ALL;  
							        notif.flags = Notification.FLAG_AUTO_CANCEL;  
							        Intent in = new Intent(context, ChatActivity.class);  
							        in.putExtra("openid", bandleChatMessage.getFromUserid());
									if (TextUtils.isEmpty(bandleChatMessage.getPsName())) {
										 in.putExtra("nickName", bandleChatMessage.getNickName());
									}else{
										 in.putExtra("nickName", bandleChatMessage.getPsName());
									}
									in.putExtra("fromNotify", true);
									
							        in.putExtra("headimgurl", bandleChatMessage.getIcon());
							        PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);  
							        notif.setLatestEventInfo(context, "", "你有一条新消息", pi);
							        notificationId++;  
							        if (notificationId==1000) {
										notificationId=100;
									}
							        nm.notify(notificationId, notif);
							  }else{

									// If the chat screen is open on this sender and not stopped,
									// the raw JSON and message id go out as a broadcast limited to
									// this package, and no notification is shown. Otherwise the
									// message belongs to another sender or the screen is stopped,
									// so a ChatActivity notification is posted.
									if (ShareprefessUtill.getIsCrrentChater(context).equals(bandleChatMessage.getFromUserid())&&!ShareprefessUtill.getIsStop(context)) {
										Intent chatIntent=new Intent("chat");
										chatIntent.putExtra("chatmessage",data );
										chatIntent.putExtra("msgid",bandleChatMessage.getId() );
										chatIntent.setPackage(context.getPackageName());
										context.sendBroadcast(chatIntent);
									}else{
										  NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
									        Notification notif = new Notification(R.drawable.icon_lg, "你有一条新消息", System.currentTimeMillis());  
									        notif.defaults = Notification.DEFAULT_ALL;  
									        notif.flags = Notification.FLAG_AUTO_CANCEL;  
									        Intent in = new Intent(context, ChatActivity.class);  
									        
									        in.putExtra("openid", bandleChatMessage.getFromUserid());
											if (TextUtils.isEmpty(bandleChatMessage.getPsName())) {
												 in.putExtra("nickName", bandleChatMessage.getNickName());
											}else{
												 in.putExtra("nickName", bandleChatMessage.getPsName());
											}
											in.putExtra("headimgurl", bandleChatMessage.getIcon());
											in.putExtra("fromNotify", true);
									        PendingIntent pi = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);  
									        notif.setLatestEventInfo(context, "", "你有一条新消息", pi);
									        notificationId++;  
									        if (notificationId==1000) {
												notificationId=100;
											}
									        nm.notify(notificationId, notif); 
									}
									
							  }
						}
						
					

					}
				}
				break;
			}
			
		}
	}
	/**
	 * Upserts the sender row, stores the message with its showDate flag, then upserts the
	 * conversation summary. The two try blocks are separate, so an SQLException in the first still
	 * lets the summary update run.
	 */
	private void setMessagetoDatabase(BandChatMessage chatMessage, Context context) {
		try {
			QueryBuilder<SSUser, Integer> qb = databaseHelper.getSuserDao().queryBuilder();
			// Senders are keyed by doctorid plus userid. The first match gets the latest note
			// name, icon and name; otherwise a new row is created.
			List<SSUser> users = qb.where().eq("doctorid", ShareprefessUtill.getCickid(context)).and().eq("userid", chatMessage.getFromUserid()).query();
			if (users != null && !users.isEmpty()) {
				users.get(0).setNoteName(chatMessage.getPsName());
				users.get(0).getUser().setIcon(chatMessage.getIcon());
				users.get(0).getUser().setName(chatMessage.getNickName());
				databaseHelper.getSuserDao().update(users.get(0));
			}else {
				final SSUser ssUser = new SSUser();
				ssUser.setDoctorid(ShareprefessUtill.getCickid(context));
				ssUser.setUserid(chatMessage.getFromUserid());
				ssUser.setNoteName(chatMessage.getPsName());
				ssUser.getUser().setIcon(chatMessage.getIcon());
				ssUser.getUser().setName(chatMessage.getNickName());
				databaseHelper.getSuserDao().create(ssUser);
			}

			
			// showDate comes from TimeUtil.isShowdate applied to the date of the last row this
			// query returns for the conversation; the first message of a conversation always shows
			// its date.
			QueryBuilder<BandChatMessage, Integer> queryBuilder = databaseHelper.getBandleChatMessageDao().queryBuilder();
			List<BandChatMessage> list = queryBuilder.where().eq("clinicId", ShareprefessUtill.getCickid(context)).and().eq("fromUserid", chatMessage.getFromUserid()).query();
			if (list != null && !list.isEmpty()) {
				BandChatMessage lastMessage = list.get(list.size()-1);
				boolean showDate = TimeUtil.isShowdate(lastMessage.getDate());
				chatMessage.setShowDate(showDate);
			}else {
				chatMessage.setShowDate(true);
			}
			databaseHelper.getBandleChatMessageDao().create(chatMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		try {
			// There is one summary per clinicId and fromUserid. An existing one gets unread raised
			// by one, e.g. 2 to 3, plus the latest content, type and sender details; a new one
			// starts at unread 1.
			QueryBuilder<ChatHistroy, Integer> queryBuilder = databaseHelper.getChatHistoryDao().queryBuilder();
			List<ChatHistroy> list = queryBuilder.where().eq("clinicId", ShareprefessUtill.getCickid(context)).and().eq("fromUserid", chatMessage.getFromUserid()).query();
			if (list!= null&&!list.isEmpty()) {
				ChatHistroy chatHistroy = list.get(0);
				chatHistroy.setUnread(chatHistroy.getUnread()+1);
				chatHistroy.setNickName(chatMessage.getNickName());
				chatHistroy.setContent(chatMessage.getContent());
				chatHistroy.setDate(chatMessage.getDate());
				chatHistroy.setIcon(chatMessage.getIcon());
				chatHistroy.setPsName(chatMessage.getPsName());
				chatHistroy.setType(chatMessage.getType());	
				databaseHelper.getChatHistoryDao().update(chatHistroy);
			}else {
				ChatHistroy histroy = new ChatHistroy();
				histroy.setClinicId(chatMessage.getClinicId());
				histroy.setFromUserid(chatMessage.getFromUserid());
				histroy.setIcon(chatMessage.getIcon());
				histroy.setDate(chatMessage.getDate());
				histroy.setContent(chatMessage.getContent());
				histroy.setNickName(chatMessage.getNickName());
				histroy.setPsName(chatMessage.getPsName());
				histroy.setType(chatMessage.getType());
				histroy.setUnread(1);
				databaseHelper.getChatHistoryDao().createIfNotExists(histroy);	
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}
}

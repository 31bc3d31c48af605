/*
 * Stores and reads small pieces of app state (a binding name, phone and password, a clinic id, an
 * avatar URL and several page and progress flags) in one private SharedPreferences file named
 * myshare. Each value has a static setter and getter pair sharing one key: the setter opens an
 * editor, writes that key and commits, and the getter reads it with a fixed default. The key
 * strings are the only link between a setter and its getter, so renaming one side loses the stored
 * value. The values are visible to every caller in the app, including ShareWindow, which builds
 * its share link from the clinic id.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds no state of its own; each call looks up the myshare file again, and the platform caches
 * the preferences object per name, so repeated lookups are cheap.
 */
public class ShareprefessUtill {
	/******绑定名称*********/
	public static void setbangding(Context context,String bangdingname){
		// commit writes synchronously on the calling thread before returning; its boolean success
		// result is not checked here or in any other setter.
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("bangdingname", bangdingname);
		edit.commit();
	}
	public static String getbangding(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		// Returns an empty string until setbangding has stored a value.
		return myshare.getString("bangdingname", "");
	}
	/******是否是第一次加载*********/
	public static void setIsfirstLoading(Context context,boolean isfirstloading){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putBoolean("isfirstloading", isfirstloading);
		edit.commit();
	}
	public static boolean getisfirstloading(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		// Defaults to true, so before any setIsfirstLoading call the app is treated as loading for
		// the first time; every other boolean getter here defaults to false.
		return myshare.getBoolean("isfirstloading", true);
	}
	/***************存储密码*****************/
	public static void setpassword(Context context,String password){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("password", password);
		edit.commit();
	}
	public static String getpassword(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		// Returns the string last stored by setpassword, or an empty string if none was stored.
		return myshare.getString("password", "");
	}
	/***************存储手机号*****************/
	public static void setphone(Context context,String phone){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("phone", phone);
		edit.commit();
	}
	public static String getphone(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getString("phone", "");
	}
	/***************存储诊所id*****************/
	public static void setClickid(Context context,String clinicid){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("clinicid", clinicid);
		edit.commit();
	}
	/**
	 * Reads the value written by setClickid under the clinicid key; the getter and setter are
	 * spelled differently but share that key, and ShareWindow uses the result as doctorId in its
	 * share links.
	 */
	public static String getCickid(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getString("clinicid", "");
	}
	/***************存储头像地址********************/
	public static void setHeadimgurl(Context context,String headimgurl){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("headimgurl", headimgurl);
		edit.commit();
	}
	public static String getHeadimgurl(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getString("headimgurl", "");
	}
	/***************是否在主页面********************/
	public static void setIsInMain(Context context,boolean isInMain){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putBoolean("isInMain", isInMain);
		edit.commit();
	}
	public static boolean getIsInMain(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		// Defaults to false, so the main page counts as not showing until setIsInMain(true) has
		// run.
		return myshare.getBoolean("isInMain", false);
	}
	/***************是否在聊天页面********************/
	public static void setIsInChat(Context context,boolean isInchat){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		// The key is lowercase isinchat, unlike the camel-case isInMain key above; getIsInChat
		// reads the same spelling.
		edit.putBoolean("isinchat", isInchat);
		edit.commit();
	}
	public static boolean getIsInChat(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getBoolean("isinchat", false);
	}
	/***************当前聊天对象********************/
	public static String getIsCrrentChater(Context context){
		// The getter and setter both use the key crrent_chater; changing one spelling without the
		// other breaks the pair.
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getString("crrent_chater", "");
	}
	public static void setIsCrrentChater(Context context,String name){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putString("crrent_chater", name);
		edit.commit();
	}
	
	/***************是否正在请求网络********************/
	public static void setIsLoading(Context context,boolean isLoading){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		// The in-memory value changes before commit returns, so getIsLoading sees the new flag at
		// once from any caller.
		edit.putBoolean("isloading", isLoading);
		edit.commit();
	}
	
	public static boolean getIsLoading(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getBoolean("isloading", false);
	}
	
	/***************是否正在注册********************/
	public static void setIsRegister(Context context,boolean isRegister){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putBoolean("isregister", isRegister);
		edit.commit();
	}
	public static boolean getIsRegister(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		return myshare.getBoolean("isregister", false);
	}
	
	/***************页面焦点********************/
	public static void setIsStop(Context context,boolean isStop){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		Editor edit = myshare.edit();
		edit.putBoolean("isstop", isStop);
		edit.commit();
	}
	public static boolean getIsStop(Context context){
		SharedPreferences myshare = context.getSharedPreferences("myshare", Context.MODE_PRIVATE);
		// Defaults to false until setIsStop has stored a value.
		return myshare.getBoolean("isstop", false);
	}
}

/*
 * Shows a full-width popup at the bottom of the screen with four share buttons and, on a tap,
 * sends a web page link to QQ, Qzone, a WeChat chat or the WeChat timeline. The constructor builds
 * the popup and registers the WeChat API, create() displays it, and onClick routes each button to
 * one of the three share methods. Every share path builds the same target URL from the id stored
 * by ShareprefessUtill and a title ending in name. The supplied bitmap feeds only the WeChat
 * thumbnail, while the image URL feeds only QQ and Qzone. The hosting Context must be a
 * CodeActivity, because every click casts it to one.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sollavan.bandle.R;
import com.sollavan.bandle.mainpage.CodeActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareWindow implements View.OnClickListener {

	/**
	 * Anchor for showAtLocation; the popup is pinned to the bottom with zero offsets, so only the
	 * anchor's window matters.
	 */
	private View view;
	/**
	 * Used for inflation, preference lookups and toasts, cast to Activity for the QQ SDK and to
	 * CodeActivity on every click.
	 */
	private Context context;
	private PopupWindow mPopupWindow;
	private Button bt_qq;
	private Button bt_qzone;
	private Button bt_weixin;
	private Button bt_wline;
	/**
	 * Source image for the WeChat thumbnail only; QQ and Qzone use ImageUrl instead.
	 */
	private Bitmap bitmap;
	private IWXAPI api;
	/**
	 * Passed as the single Qzone image URL and as the QQ imageLocalUrl.
	 */
	private String ImageUrl;
	private String name;

	public ShareWindow(Context context, View view, Bitmap bitmap, String url,String name) {
		super();
		this.context = context;
		this.bitmap = bitmap;
		this.view = view;
		this.ImageUrl = url;
		this.name = name;
		init();
	}

	private void init() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_share, null);
		bt_qq = (Button) contentView.findViewById(R.id.bt_qq);
		bt_qzone = (Button) contentView.findViewById(R.id.bt_qzone);
		bt_weixin = (Button) contentView.findViewById(R.id.bt_weixin);
		bt_wline = (Button) contentView.findViewById(R.id.bt_wline);
		bt_qq.setOnClickListener(this);
		bt_qzone.setOnClickListener(this);
		bt_weixin.setOnClickListener(this);
		bt_wline.setOnClickListener(this);
		// Focusable true lets the popup take key events, so the back key can close it; width spans
		// the parent and height wraps the four buttons.
		mPopupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background is what lets outside touches and the back key dismiss the popup on
		// older platform versions, where setOutsideTouchable alone is not enough.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		/***微信分享*********/
		api = WXAPIFactory.createWXAPI(context, null);
		// Registration runs once per ShareWindow, before any sendReq in sharetoWeinxin.
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 是否是朋友圈，true为朋友圈，false为微信好友
	 * */
	private void sharetoWeinxin(boolean isFriendlien) {
		// Checking for the installed app first means no thumbnail or request is built when there
		// is nowhere to send it; the toast is the only feedback in that case.
		boolean isexist = api.isWXAppInstalled();
		if (isexist) {
			// The thumbnail is forced to 150x150 whatever the source aspect ratio, with filtering
			// on.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			WXWebpageObject webpage = new WXWebpageObject();
			// The doctorId parameter takes the value stored under the clinicid key; if nothing was
			// stored it is empty and the URL ends in doctorId=.
			webpage.webpageUrl = "http://share.example/wz/mydoctor.do?doctorId="+ShareprefessUtill.getCickid(context);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "推荐牙医"+name;
			msg.description = "\n示例微信公众平台助您远离疾病困扰";
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives each request a distinct transaction id built from the current time.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// When false the scene is never set and stays at the Req default.
			if (isFriendlien) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			api.sendReq(req);
		} else {
			Toast.makeText(context, "您还没有安装微信哟", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 分享到Qzone
	 * */
	private void shareToQzone() {
		// A new Tencent instance is created on every share call; the context is cast to Activity
		// below, so it must be one.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		Bundle bundle = new Bundle();
		// req_type selects the share form in the QQ SDK: 0 here, 1 in shareToQQ.
		bundle.putInt("req_type", 0);
		bundle.putString("targetUrl",
				"http://share.example/wz/mydoctor.do?doctorId="+ShareprefessUtill.getCickid(context));
		bundle.putString("title", "推荐牙医"+name);
		// Qzone takes a list of image URLs; only ImageUrl goes in, so even a null ImageUrl yields
		// a one-element list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(ImageUrl);
		bundle.putStringArrayList("imageUrl", imageUrls);
		bundle.putString("summary", "示例微信公众平台助您远离疾病困扰");
		// Every outcome of the share is reported to the user only as a toast.
		mTencent.shareToQzone((Activity) context, bundle, new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object arg0) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 分享到QQ **/
	private void shareToQQ() {
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("targetUrl",
				"http://share.example/wz/mydoctor.do?doctorId="+ShareprefessUtill.getCickid(context));
		bundle.putString("title", "推荐牙医"+name);
		// The same ImageUrl string is given here as a local image path, unlike the URL list used
		// for Qzone.
		bundle.putString("imageLocalUrl", ImageUrl);
		bundle.putString("summary", "示例微信公众平台助您远离疾病困扰");
		mTencent.shareToQQ((Activity) context, bundle, new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				// Logs the SDK error text together with ImageUrl, so image path problems show up
				// in the log.
				Log.e("text", arg0.errorMessage+ImageUrl);
				Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object arg0) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 创建窗口 **/
	public void create() {
		// init in the constructor sets mPopupWindow, so this guard passes for any constructed
		// ShareWindow.
		if (mPopupWindow != null) {
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch shows CodeActivity progress first, so a context that is not a CodeActivity
		// throws ClassCastException before any sharing starts.
		switch (v.getId()) {
		case R.id.bt_qq:
			((CodeActivity) context).showprogress();
			// The QQ branch dismisses the popup before sharing, while the other three share first
			// and dismiss afterwards.
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			shareToQQ();
			break;
		case R.id.bt_qzone:
			((CodeActivity) context).showprogress();
			shareToQzone();
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			break;
		case R.id.bt_weixin:
			((CodeActivity) context).showprogress();
			// false sends to a WeChat chat; the bt_wline branch passes true for the timeline.
			sharetoWeinxin(false);
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			break;
		case R.id.bt_wline:
			((CodeActivity) context).showprogress();
			sharetoWeinxin(true);
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
			break;
		}
	}

	/**
	 * Returns type followed by the current time in milliseconds, or the time alone when type is
	 * null; e.g. webpage at 12345 ms gives webpage12345.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

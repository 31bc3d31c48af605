package cn.smssdk.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;

/**
 * Stand-in for the SMS verification SDK's phone page. It does no network and sends no code: a
 * dialog takes a phone number, and OK reports it verified to the callback with "phone" and
 * "country". The dialog shown last is kept in lastDialog.
 */
public class RegisterPage {
	public static Dialog lastDialog;
	public static EditText lastPhoneInput;
	public static Button lastOkButton;
	private EventHandler callback;

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Dialog dialog = new Dialog(context);
		final EditText et_phone = new EditText(context);
		Button bt_ok = new Button(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		et_phone.setHint("手机号");
		bt_ok.setText("确定");
		layout.addView(et_phone);
		layout.addView(bt_ok);
		dialog.setTitle("验证手机号");
		dialog.setContentView(layout);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("phone", et_phone.getText().toString());
				// Any phone text, even empty, is reported verified with country always 86, where
				// the SDK first sends and checks a code.
				data.put("country", "86");
				if (callback != null) {
					callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
				}
			}
		});
		lastDialog = dialog;
		lastPhoneInput = et_phone;
		lastOkButton = bt_ok;
		dialog.show();
	}
}

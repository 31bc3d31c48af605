/*
 * A form with a title field and a content field that returns both values to the caller. When the
 * "type" extra is "1" it starts blank as an add form; otherwise it fills the fields from the
 * "title" and "content" extras as an edit form. In either mode the right title button checks that
 * neither field is empty, writes the text back into the launching intent and finishes with
 * RESULT_OK. The left button finishes without setting a result.
 */
package com.sollavan.bandle.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollavan.bandle.BaseActivity;
import com.sollavan.bandle.R;
import com.sollavan.bandle.utilandviews.BandleTitleView;

public class AddModelActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmodelmsg);
		init();
	}

	private BandleTitleView view_title;
	private EditText et_title, et_content;

	private void init() {
		view_title = (BandleTitleView) findViewById(R.id.view_title);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		view_title.setleftpic(getResources().getDrawable(R.drawable.icon_back));
		// Only the exact string "1" selects add mode; a missing or different "type" extra takes
		// the edit branch.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			view_title.setcentertext("添加");
			view_title.setrighttext("保存");
			view_title.setRightOnclickliner(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both fields must be non-empty. Text of only spaces passes this check.
					if ("".equals(et_title.getText().toString())) {
						Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_LONG).show();
					} else if ("".equals(et_content.getText().toString())) {
						Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "保存成功", Toast.LENGTH_LONG).show();
						// The launching Intent is reused as the result, so any extras it arrived
						// with, such as "type", go back to the caller along with the new title and
						// content.
						Intent data = getIntent();
						data.putExtra("title", et_title.getText().toString());
						data.putExtra("content", et_content.getText()
								.toString());
						setResult(RESULT_OK, data);
						finish();
					}

				}
			});
		} else {
			view_title.setcentertext("编辑");
			view_title.setrighttext("发送");
			// If an extra is missing, setText receives null, which a TextView shows as empty text.
			et_title.setText(getIntent().getStringExtra("title"));
			et_content.setText(getIntent().getStringExtra("content"));
			view_title.setRightOnclickliner(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is the same emptiness check as the add branch, but no success toast is
					// shown before returning.
					if ("".equals(et_title.getText().toString())) {
						Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_LONG).show();
					} else if ("".equals(et_content.getText().toString())) {
						Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_LONG).show();
					} else {
						Intent data = getIntent();
						data.putExtra("title", et_title.getText().toString());
						data.putExtra("content", et_content.getText()
								.toString());
						// Only the edit path sets this flag, so results from add mode never carry
						// it.
						data.putExtra("isfasong", true);
						setResult(RESULT_OK, data);
						finish();
					}
				}
			});
		}
		// Leaving here skips setResult, so the caller gets RESULT_CANCELED and no extras.
		view_title.setleftOnclickliner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Dialog that lists SSUser entries from a caller's list through an AdressbookAdapter and forwards
 * item taps to the caller's listener. The constructor only stores the list; init hands it to the
 * adapter during onCreate. The dialog dismisses nothing itself, so the listener decides whether to
 * close it.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollavan.bandle.R;
import com.sollavan.bandle.adreebook.AdressbookAdapter;
import com.sollavan.bandle.adreebook.SSUser;

import java.util.List;

public class Dialog_adress extends Dialog{
	private ListView listView;
	private List<SSUser> list;
	private AdressbookAdapter adapter;
	private Context context;
	private AdapterView.OnItemClickListener clickListener;
	
	public Dialog_adress(Context context,List<SSUser> list,AdapterView.OnItemClickListener listener) {
		super(context);
		this.context=context;
		this.list=list;
		clickListener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The new RelativeLayout serves as parent here, as in the other dialogs, so layout
        // parameters on the inflated root apply.
        View view = inflater.inflate(R.layout.dialog_adress, new RelativeLayout(getContext()));
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
	}
	private void init() {
		listView=(ListView)findViewById(R.id.lv);
		// Built from the list reference as it stands when the dialog is created; context is kept
		// only for this adapter.
		adapter=new AdressbookAdapter(list, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
	}
}

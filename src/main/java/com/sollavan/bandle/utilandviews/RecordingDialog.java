/*
 * Multi-mode dialog built on one layout; init shows or hides an image, a list, a confirm button
 * and a sex radio group according to type. Mode 2 builds a title list from a string array and
 * marks the doctor's current level. On a tap it stores the new index on the doctor object, sends
 * it as JSON and closes. Modes 3 and 4 hand the list, button and radio group to the caller's
 * adapter and listeners, and recliynimotion releases the frames of animationDrawable when one is
 * set.
 */
package com.sollavan.bandle.utilandviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.R;
import com.sollavan.bandle.mainpage.DoctorActivity;
import com.sollavan.bandle.mainpage.DoctorDTO;
import com.sollavan.bandle.mainpage.ZhichengAdapter;
import com.sollavan.bandle.mainpage.ZuanchangAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One dialog with four layouts chosen by type. 1 shows the image only. 2 shows the title list. 3
 * shows the caller's adapter with a confirm button. 4 shows the sex radio group. Any other value
 * leaves every view as the layout defines it.
 */
public class RecordingDialog extends Dialog{
	private AnimationDrawable animationDrawable;
	private ImageView imageView;
	private View.OnClickListener clickListener;
	private ListView listView;
	private Context context;
	private ZuanchangAdapter adapter;
	private ZhichengAdapter zhichengAdapter;
	private DoctorActivity doctorActivity;
	private DoctorDTO doctorDTO;
	private RadioGroup group;
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;
	private RadioButton radioButton1,radioButton2;
	private String sex;
	private Button button;
	/**
	 * Entries for mode 2, filled in init; the click handler changes their isred flags in place.
	 */
	private List<ZhiChengString> list=new ArrayList<ZhiChengString>();
    /**
     * Pre-draw hook that starts animationDrawable when one is set; returning true lets each draw
     * go ahead.
     */
    ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() 
    {
        @Override
        public boolean onPreDraw() 
        {
            if(animationDrawable!=null)
            {
            	Log.e("text", "fffffffffffffffffffffff");
                animationDrawable.start();
            }
            return true;
        }
    };

	/**
	 * Fixed at construction and read once, in init.
	 */
	private int type;
	/**
	 * Each argument is used only by its mode: adapter and clickListener by 3, checkedChangeListener and
	 * sex by 4, doctorDTO and doctorActivity by 2.
	 */
	public RecordingDialog(Context context,int type,ZuanchangAdapter adapter,View.OnClickListener clickListener,RadioGroup.OnCheckedChangeListener checkedChangeListener,String sex,DoctorDTO doctorDTO,DoctorActivity doctorActivity) {
		super(context);
		this.context=context;
		this.type=type;
		this.adapter=adapter;
		this.clickListener=clickListener;
		this.checkedChangeListener=checkedChangeListener;
		this.sex=sex;
		this.doctorDTO=doctorDTO;
		this.doctorActivity=doctorActivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_record, new RelativeLayout(getContext()));
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        init();
	}
	private void init() {
		group=(RadioGroup)findViewById(R.id.radioGroup);
		radioButton1=(RadioButton)findViewById(R.id.radioMale);
		radioButton2=(RadioButton)findViewById(R.id.radioFemale);
		listView=(ListView)findViewById(R.id.lv_dialog);
		imageView=(ImageView)findViewById(R.id.iv_dialog);
		button=(Button)findViewById(R.id.bt_ensure);
		if(1==type){
			imageView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
		}
		else if(2==type){
			group.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
			String[] strs=context.getResources().getStringArray(R.array.zhicheng);
			int zhichengid=0;
			// Level must be empty or a decimal string, since parseInt throws on anything else.
			// Empty means index 0, so the first title is highlighted; level "2" highlights
			// strs[2], and a number outside the array highlights none.
			if(!TextUtils.isEmpty(doctorDTO.getDoctor().getLevel())){
				zhichengid=Integer.parseInt(doctorDTO.getDoctor().getLevel());
			}
			for (int i = 0; i < strs.length; i++) {
				ZhiChengString chengString=new ZhiChengString();
				
				chengString.setStr(strs[i]);
				if(i==zhichengid){
					chengString.setIsred(true);
				}
				list.add(chengString);
			}
			zhichengAdapter=new ZhichengAdapter(list, context);
			listView.setAdapter(zhichengAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clears every mark before setting the tapped one, so exactly one entry is
					// red, and the list redraws before the dialog closes.
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setIsred(false);
					}
					list.get(position).setIsred(true);
					zhichengAdapter.notifyDataSetChanged();
					// The level is stored as the row index in text, the same form the highlight
					// code above reads back.
					doctorDTO.getDoctor().setLevel(position+"");
					doctorActivity.updateinfor(JSON.toJSONString(doctorDTO));
					dismiss();
				}
			});
		}
		else if(3==type){
			group.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			// The confirm button runs only the caller's listener, so closing the dialog is up to
			// that listener.
			button.setOnClickListener(clickListener);
		}
		else if(4==type){
			button.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			group.setVisibility(View.VISIBLE);
			// "2" checks the female button; any other value, null included, checks male.
			if("2".equals(sex)){
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
			}
			else
			{
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
			}
			// Attached after the initial check state is set, so that setup does not fire the
			// caller's listener.
			group.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	/**
	 * Stops the animation, recycles each bitmap frame and clears the drawable callbacks so they no
	 * longer hold the view. Afterwards the frames cannot be drawn, so call it only once the
	 * animation is done for good.
	 */
	public void recliynimotion()  
    {  
        if (animationDrawable != null)  
        {  
            animationDrawable.stop();
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)  
            {  
                Drawable frame = animationDrawable.getFrame(i);  
                if (frame instanceof BitmapDrawable)  
                {  
                    ((BitmapDrawable) frame).getBitmap().recycle();  
                }  
                frame.setCallback(null);  
            }  
            animationDrawable.setCallback(null);  
        }  
    }  

}

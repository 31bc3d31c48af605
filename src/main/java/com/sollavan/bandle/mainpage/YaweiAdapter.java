/*
 * Binds a list of OrderDetail rows into the item_jiagongcang layout. Each row shows the process
 * name, the product name and an amount as a whole number. Four more text views are built from the
 * item's position1 to position32 fields. getlist reads each group of eight positions, and
 * setciwei14 or setciwei23 turns that group into digits and spaces. The tv_left and tv_below
 * groups are written in reverse order.
 */
package com.sollavan.bandle.mainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sollavan.bandle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YaweiAdapter extends BaseAdapter {
	private List<OrderDetail> list;
	private Context context;
	public YaweiAdapter(List<OrderDetail> list,Context context){
		this.list=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the OrderDetail, so callers of getItem get a boxed Integer.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_jiagongcang, null);
			holder.tv_xianmgu=(TextView) convertView.findViewById(R.id.tv_xiangmu);
			holder.tv_xianmguinfor=(TextView) convertView.findViewById(R.id.tv_xiangmuinfor);
			holder.tv_gongxu=(TextView) convertView.findViewById(R.id.tv_gongxuinfor);
			holder.tv_number=(TextView) convertView.findViewById(R.id.tv_numberinfor);
			holder.tv2=(TextView) convertView.findViewById(R.id.tv_left);
			holder.tv1=(TextView) convertView.findViewById(R.id.tv_above);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv_below);
			holder.tv4=(TextView) convertView.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.tv_gongxu.setText(list.get(position).getProcessname());
		// Null is handled first because Double.parseDouble throws NullPointerException, which
		// isDouble does not catch.
		if(list.get(position).getAmount()==null){
			holder.tv_number.setText("0");
		}else{
			// A decimal amount is cut toward zero, so "2.7" shows 2. "5" fails isDouble for lack
			// of a dot and goes to isInteger. Text such as "abc" or "1e3" shows 0.
			if(isDouble(list.get(position).getAmount())){
				holder.tv_number.setText((int) Double.parseDouble(list.get(position).getAmount())+"");
			}else if(isInteger(list.get(position).getAmount())){
				holder.tv_number.setText(Integer.parseInt(list.get(position).getAmount())+"");
			}else{
				holder.tv_number.setText("0");
			}
		}
		
		holder.tv_xianmguinfor.setText(list.get(position).getProductname());
		holder.tv1.setText(setciwei14(getlist(list.get(position), 9, 16)));
		holder.tv4.setText(setciwei14(getlist(list.get(position), 25, 32)));
		
		holder.tv2.setText(setciwei23(getlist(list.get(position), 1, 8)));
		holder.tv3.setText(setciwei23(getlist(list.get(position), 17, 24)));
		
		
		return convertView;
	}
	public void setdata(List<OrderDetail> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	class Holder{
		public TextView tv_xianmgu,tv_xianmguinfor,tv_gongxu,tv_number,tv1,tv2,tv3,tv4;
	}
	
	/**
	 * Walks the group in order and writes i+1 for each "1" and a space otherwise, so ["1","0","1"]
	 * gives "1 3". The digits run 1 to 8 within the group, not the field numbers.
	 */
	private String setciwei14(List<String> list){
		String s="";
		for(int i=0;i<list.size();i++){
			if("1".equals(list.get(i))){
				s=s+(i+1);
			}else{
				s=s+" ";
			}
		}
		return s;
	}
	/**
	 * Same as setciwei14 but from the last entry down, so a group with only its first and eighth
	 * entries set gives "8      1".
	 */
	private String setciwei23(List<String> list){
		String s="";
		for(int i=list.size()-1;i>=0;i--){
			if("1".equals(list.get(i))){
				s=s+(i+1);
			}else{
				s=s+" ";
			}
		}
		return s;
	}
	/**
	 * The item is round-tripped through fastjson into org.json so fields can be looked up by a
	 * computed name. start and end are inclusive. A missing field yields an empty string that
	 * counts as unset. A JSONException returns whatever was collected so far.
	 */
	private List<String> getlist(OrderDetail orderDetail,int start,int end){
		List<String> list=new ArrayList<String>();
		try {
			JSONObject jsonObject=new JSONObject(JSON.toJSONString(orderDetail));
			for (int i = start; i <=end; i++) {
				list.add(jsonObject.optString("position"+i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 判断是否为整数
	 * @param str 传入的字符串
	 *  @return 是整数返回true,否则返回false
	 */
	public static boolean isInteger(String str) { 
	    try { 
	      Integer.parseInt(str); 
	      return true; 
	    } catch (NumberFormatException e) { 
	      return false; 
	    } 
	  } 

	/**
	 * 判断是否为浮点数，包括double和float
	 * @param str 传入的字符串
	 *  @return 是浮点数返回true,否则返回false
	 */
	public static boolean isDouble(String str) {
	   try{
	    Double.parseDouble(str);
	    // Double.parseDouble also accepts whole numbers, so the dot check is what keeps "5" out of
	    // this branch.
	    if(str.contains(".")){
	      return true; 
	    }
	    return false;
	  } catch (NumberFormatException e) {
	      return false;
	   }
	  }

	/**
	 * 判断是否为数字
	 * @param str 传入的字符串
	 *  @return 是int或float类型返回true,否则返回false
	 */

	 public static boolean isNumber(String str) {
	    return (isInteger(str)||isDouble(str));
	  }
}

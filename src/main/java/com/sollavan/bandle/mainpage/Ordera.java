/*
 * Data holder for one order as received: identifiers and names, two timestamps, a state code and
 * the list of OrderDetail items.
 */
package com.sollavan.bandle.mainpage;

import java.util.List;

/**
 * A lab order from queryOrder.do. indate and outdate are in milliseconds; state 1 is out, 0 not.
 * name is the factory, pname the patient.
 */
public class Ordera {
	private String orderno;
	private String name;
	private String pname;
	/**
	 * Held as long because millisecond timestamps overflow an int; 0 when unset.
	 */
	private long indate;
	private long outdate;
	private int state;
	/**
	 * Null until set; holds one OrderDetail per order line.
	 */
	private List<OrderDetail> oderDetails;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public long getIndate() {
		return indate;
	}

	public void setIndate(long indate) {
		this.indate = indate;
	}

	public long getOutdate() {
		return outdate;
	}

	public void setOutdate(long outdate) {
		this.outdate = outdate;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<OrderDetail> getOderDetails() {
		return oderDetails;
	}

	public void setOderDetails(List<OrderDetail> oderDetails) {
		this.oderDetails = oderDetails;
	}
}

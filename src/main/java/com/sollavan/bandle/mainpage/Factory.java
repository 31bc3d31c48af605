/*
 * Plain holder for a netpointcode and name pair, with a getter and setter for each.
 */
package com.sollavan.bandle.mainpage;

public class Factory {
	private String netpointcode;
	private String name;
	public String getNetpointcode() {
		return netpointcode;
	}
	public void setNetpointcode(String netpointcode) {
		this.netpointcode = netpointcode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

package com.sollavan.bandle.mainpage;

/**
 * One speciality in the speciality picker: its text and whether it is ticked.
 */
public class CString {
	private String str;
	private boolean isselected;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public boolean isIsselected() {
		return isselected;
	}

	public void setIsselected(boolean isselected) {
		this.isselected = isselected;
	}
}

/*
 * Plain holder pairing a title's text with a selected flag; these default to null and false until
 * set.
 */
package com.sollavan.bandle.utilandviews;

/**
 * One doctor title in the title picker: its text and whether it is the chosen one (shown red).
 */
public class ZhiChengString {
	private String str;
	private boolean isred;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public boolean isIsred() {
		return isred;
	}

	public void setIsred(boolean isred) {
		this.isred = isred;
	}
}

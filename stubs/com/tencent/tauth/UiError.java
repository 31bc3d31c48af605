package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's error value. No network.
 */
public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}

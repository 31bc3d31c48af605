package com.sollavan.bandle.mainpage;

/**
 * The doctor's application to bind to a clinic; status "1" means bound.
 */
public class Bandding {
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

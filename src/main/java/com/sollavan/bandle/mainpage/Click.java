package com.sollavan.bandle.mainpage;

/**
 * A clinic (policlinic) as queryPoliclinic.do and the binding history return it.
 */
public class Click {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

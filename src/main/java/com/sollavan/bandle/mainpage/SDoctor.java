/*
 * Data holder for the doctor's own fields; every value is a String, including the coded ones.
 */
package com.sollavan.bandle.mainpage;

/**
 * The doctor inside a DoctorDTO. sex is "1" male, "2" female; level is an index into
 * R.array.zhicheng. id goes back with every update so the server knows whose profile it is.
 */
public class SDoctor {
	private String id;
	private String name;
	/**
	 * Stored as a String code, so comparisons must use "1" and "2" as text, not as numbers.
	 */
	private String sex;
	private String icon;
	private String orgName;
	private String address;
	/**
	 * An index held as text; it must be parsed to an int before it can select an array entry.
	 */
	private String level;
	private String qrCodeUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getQrCodeUrl() {
		return qrCodeUrl;
	}

	public void setQrCodeUrl(String qrCodeUrl) {
		this.qrCodeUrl = qrCodeUrl;
	}
}

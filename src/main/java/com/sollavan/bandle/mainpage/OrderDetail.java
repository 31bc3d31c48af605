/*
 * Data holder for one line of an order: the product, the process, the amount, and one flag for
 * each of 32 tooth positions. Every value is a String, including amount, so values are kept as
 * received and never parsed here. The class has no logic beyond a plain getter and setter per
 * field, and nothing in it checks or converts a value.
 */
package com.sollavan.bandle.mainpage;

/**
 * One item of an order: product, process, amount, and the tooth positions position1..position32
 * ("1" marks a tooth), which YaweiAdapter reads by name.
 */
public class OrderDetail {
	/**
	 * Product name of this item, stored as given.
	 */
	private String productname;
	private String processname;
	/**
	 * Kept as a String, so an empty or non-numeric value is stored unchanged; any arithmetic needs
	 * the caller to parse it first.
	 */
	private String amount;
	/**
	 * position1 through position32 are 32 separate fields rather than an array, one per tooth
	 * position. Each stays null when nothing sets it, so readers must allow for null as well as
	 * for any string.
	 */
	private String position1;
	private String position2;
	private String position3;
	private String position4;
	private String position5;
	private String position6;
	private String position7;
	private String position8;
	private String position9;
	private String position10;
	private String position11;
	private String position12;
	private String position13;
	private String position14;
	private String position15;
	private String position16;
	private String position17;
	private String position18;
	private String position19;
	private String position20;
	private String position21;
	private String position22;
	private String position23;
	private String position24;
	private String position25;
	private String position26;
	private String position27;
	private String position28;
	private String position29;
	private String position30;
	private String position31;
	/**
	 * Last of the 32 positions. Adding or removing a position means adding or removing a field
	 * together with its getter and setter, since nothing here iterates over them.
	 */
	private String position32;

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getProcessname() {
		return processname;
	}

	public void setProcessname(String processname) {
		this.processname = processname;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * The getters and setters below follow one pattern: getPositionN and setPositionN read and
	 * write positionN with no checks, so a null or any string passes through unchanged.
	 */
	public String getPosition1() {
		return position1;
	}

	public void setPosition1(String position1) {
		this.position1 = position1;
	}

	public String getPosition2() {
		return position2;
	}

	public void setPosition2(String position2) {
		this.position2 = position2;
	}

	public String getPosition3() {
		return position3;
	}

	public void setPosition3(String position3) {
		this.position3 = position3;
	}

	public String getPosition4() {
		return position4;
	}

	public void setPosition4(String position4) {
		this.position4 = position4;
	}

	public String getPosition5() {
		return position5;
	}

	public void setPosition5(String position5) {
		this.position5 = position5;
	}

	public String getPosition6() {
		return position6;
	}

	public void setPosition6(String position6) {
		this.position6 = position6;
	}

	public String getPosition7() {
		return position7;
	}

	public void setPosition7(String position7) {
		this.position7 = position7;
	}

	public String getPosition8() {
		return position8;
	}

	public void setPosition8(String position8) {
		this.position8 = position8;
	}

	public String getPosition9() {
		return position9;
	}

	public void setPosition9(String position9) {
		this.position9 = position9;
	}

	public String getPosition10() {
		return position10;
	}

	public void setPosition10(String position10) {
		this.position10 = position10;
	}

	public String getPosition11() {
		return position11;
	}

	public void setPosition11(String position11) {
		this.position11 = position11;
	}

	public String getPosition12() {
		return position12;
	}

	public void setPosition12(String position12) {
		this.position12 = position12;
	}

	public String getPosition13() {
		return position13;
	}

	public void setPosition13(String position13) {
		this.position13 = position13;
	}

	public String getPosition14() {
		return position14;
	}

	public void setPosition14(String position14) {
		this.position14 = position14;
	}

	public String getPosition15() {
		return position15;
	}

	public void setPosition15(String position15) {
		this.position15 = position15;
	}

	public String getPosition16() {
		return position16;
	}

	public void setPosition16(String position16) {
		this.position16 = position16;
	}

	public String getPosition17() {
		return position17;
	}

	public void setPosition17(String position17) {
		this.position17 = position17;
	}

	public String getPosition18() {
		return position18;
	}

	public void setPosition18(String position18) {
		this.position18 = position18;
	}

	public String getPosition19() {
		return position19;
	}

	public void setPosition19(String position19) {
		this.position19 = position19;
	}

	public String getPosition20() {
		return position20;
	}

	public void setPosition20(String position20) {
		this.position20 = position20;
	}

	public String getPosition21() {
		return position21;
	}

	public void setPosition21(String position21) {
		this.position21 = position21;
	}

	public String getPosition22() {
		return position22;
	}

	public void setPosition22(String position22) {
		this.position22 = position22;
	}

	public String getPosition23() {
		return position23;
	}

	public void setPosition23(String position23) {
		this.position23 = position23;
	}

	public String getPosition24() {
		return position24;
	}

	public void setPosition24(String position24) {
		this.position24 = position24;
	}

	public String getPosition25() {
		return position25;
	}

	public void setPosition25(String position25) {
		this.position25 = position25;
	}

	public String getPosition26() {
		return position26;
	}

	public void setPosition26(String position26) {
		this.position26 = position26;
	}

	public String getPosition27() {
		return position27;
	}

	public void setPosition27(String position27) {
		this.position27 = position27;
	}

	public String getPosition28() {
		return position28;
	}

	public void setPosition28(String position28) {
		this.position28 = position28;
	}

	public String getPosition29() {
		return position29;
	}

	public void setPosition29(String position29) {
		this.position29 = position29;
	}

	public String getPosition30() {
		return position30;
	}

	public void setPosition30(String position30) {
		this.position30 = position30;
	}

	public String getPosition31() {
		return position31;
	}

	public void setPosition31(String position31) {
		this.position31 = position31;
	}

	public String getPosition32() {
		return position32;
	}

	public void setPosition32(String position32) {
		this.position32 = position32;
	}
}

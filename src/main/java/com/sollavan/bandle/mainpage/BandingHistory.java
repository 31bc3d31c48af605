/*
 * Holds one entry of the clinic-binding reply: a clinic and its binding record. fastjson fills
 * them through these setters from the policlinic and policlinicBindDoctor keys.
 */
package com.sollavan.bandle.mainpage;

public class BandingHistory {
	
	private Click policlinic;
	
	private Bandding policlinicBindDoctor;

	public Click getPoliclinic() {
		return policlinic;
	}

	public void setPoliclinic(Click policlinic) {
		this.policlinic = policlinic;
	}

	public Bandding getPoliclinicBindDoctor() {
		return policlinicBindDoctor;
	}

	public void setPoliclinicBindDoctor(Bandding policlinicBindDoctor) {
		this.policlinicBindDoctor = policlinicBindDoctor;
	}

}

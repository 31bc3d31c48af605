/*
 * Pairs one SDoctor with its list of Speciality entries so the whole profile travels as one
 * object; both fields are null until set.
 */
package com.sollavan.bandle.mainpage;

import java.util.List;

/**
 * The doctor's profile as showDoctorDetail.do returns it and updateDoctorDetail.do takes it back
 * (doctorDtoJson): the doctor and his specialities.
 */
public class DoctorDTO {
	private SDoctor doctor;
	private List<Speciality> speciality;

	public SDoctor getDoctor() {
		return doctor;
	}

	public void setDoctor(SDoctor doctor) {
		this.doctor = doctor;
	}

	public List<Speciality> getSpeciality() {
		return speciality;
	}

	public void setSpeciality(List<Speciality> speciality) {
		this.speciality = speciality;
	}
}

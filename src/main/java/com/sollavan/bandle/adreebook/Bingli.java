/*
 * Plain data holder for one record's fields, filled by fastjson from the server JSON in
 * BingliListActivity and read by BingliAdapter for each row. Its getter/setter pairs follow bean
 * naming, which is what lets fastjson map JSON keys onto the private fields by name.
 */
package com.sollavan.bandle.adreebook;

public class Bingli {
     /**
      * Boxed, so a missing value stays null; BingliAdapter unboxes it and divides by 1000 before
      * formatting.
      */
     private Long createTime;
     private String id;
     private String medicalNumber;
     private String illnessDesc;
     private String diagnoseResult;
     private String diagnosisHistory;
     private String description;
     private String patientId;
     /**
      * Kept as text: BingliAdapter treats only the exact string "true" as public, and anything
      * else, null included, as not public.
      */
     private String openFlag;
     private String xrayFilm;
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getMedicalNumber() {
	return medicalNumber;
}
public void setMedicalNumber(String medicalNumber) {
	this.medicalNumber = medicalNumber;
}
public String getIllnessDesc() {
	return illnessDesc;
}
public void setIllnessDesc(String illnessDesc) {
	this.illnessDesc = illnessDesc;
}
public String getDiagnoseResult() {
	return diagnoseResult;
}
public void setDiagnoseResult(String diagnoseResult) {
	this.diagnoseResult = diagnoseResult;
}
public String getDiagnosisHistory() {
	return diagnosisHistory;
}
public void setDiagnosisHistory(String diagnosisHistory) {
	this.diagnosisHistory = diagnosisHistory;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getPatientId() {
	return patientId;
}
public void setPatientId(String patientId) {
	this.patientId = patientId;
}
public String getOpenFlag() {
	return openFlag;
}
public void setOpenFlag(String openFlag) {
	this.openFlag = openFlag;
}
public String getXrayFilm() {
	return xrayFilm;
}
public void setXrayFilm(String xrayFilm) {
	this.xrayFilm = xrayFilm;
}
public Long getCreateTime() {
	return createTime;
}
public void setCreateTime(Long createTime) {
	this.createTime = createTime;
}

     
     
      
}

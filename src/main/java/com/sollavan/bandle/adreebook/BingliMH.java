/*
 * Groups one Bingli record with four lists of BingliString, each list named after one of the
 * record's text fields: diagnosis result, diagnosis history, illness description and X-ray film.
 * Like Bingli, it uses bean-style getters and setters so that a JSON mapper can fill it by
 * property name.
 */
package com.sollavan.bandle.adreebook;

import java.util.List;

public class BingliMH {
      /**
       * The record itself; the four lists sit beside it rather than inside it.
       */
      private Bingli mh;
      /**
       * Each list is paired by name with a Bingli field (diagnoseResult, diagnosisHistory,
       * illnessDesc, xrayFilm).
       */
      private List<BingliString> diagnoseResultImages;
      private List<BingliString> diagnosisHistoryImages;
      private List<BingliString> illnessDescImages;
      private List<BingliString> xrayFilmImages;
public Bingli getMh() {
	return mh;
}
public void setMh(Bingli mh) {
	this.mh = mh;
}
public List<BingliString> getIllnessDescImages() {
	return illnessDescImages;
}
public void setIllnessDescImages(List<BingliString> illnessDescImages) {
	this.illnessDescImages = illnessDescImages;
}
public List<BingliString> getDiagnoseResultImages() {
	return diagnoseResultImages;
}
public void setDiagnoseResultImages(List<BingliString> diagnoseResultImages) {
	this.diagnoseResultImages = diagnoseResultImages;
}
public List<BingliString> getDiagnosisHistoryImages() {
	return diagnosisHistoryImages;
}
public void setDiagnosisHistoryImages(List<BingliString> diagnosisHistoryImages) {
	this.diagnosisHistoryImages = diagnosisHistoryImages;
}
public List<BingliString> getXrayFilmImages() {
	return xrayFilmImages;
}
public void setXrayFilmImages(List<BingliString> xrayFilmImages) {
	this.xrayFilmImages = xrayFilmImages;
}
      
      
}

/*
 * Data holder for one speciality entry. Both fields are Strings, so the 1-based id must be parsed
 * before it is used as an index.
 */
package com.sollavan.bandle.mainpage;

/**
 * One speciality of the doctor: id is the 1-based position in R.array.zuanchang, name its text.
 */
public class Speciality {
	private String id;
	private String name;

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
}

package com.sollavan.bandle.adreebook;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached JSON of one patient's details, one row per (userid, doctorid).
 */
@DatabaseTable(tableName = "user_json")
public class DBUser {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "userid")
	private String userid;
	@DatabaseField(columnName = "doctorid")
	private String doctorid;
	@DatabaseField(columnName = "json")
	private String json;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}

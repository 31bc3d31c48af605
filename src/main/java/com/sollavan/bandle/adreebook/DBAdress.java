package com.sollavan.bandle.adreebook;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Cached JSON of the address book. adressid (the doctor's id) is the primary key, so each doctor
 * has one row.
 */
@DatabaseTable(tableName = "adress_json")
public class DBAdress {
	@DatabaseField(columnName = "adressid", id = true, unique = true)
	private String adressid;
	@DatabaseField(columnName = "json")
	private String json;

	public void setAdressid(String adressid) {
		this.adressid = adressid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}

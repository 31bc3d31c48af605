/*
 * ORMLite entity for table modelmsg, one row per string key modemsgid, which is the primary key,
 * with a json text column read and written through plain getters and setters.
 */
package com.sollavan.bandle.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="modelmsg")
public class DBmodelMsg {

	@DatabaseField(unique=true,columnName="modemsgid",id=true)
	private String modemsgid;
	
	@DatabaseField(columnName="json")
	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getModemsgid() {
		return modemsgid;
	}

	public void setModemsgid(String modemsgid) {
		this.modemsgid = modemsgid;
	}
	
}

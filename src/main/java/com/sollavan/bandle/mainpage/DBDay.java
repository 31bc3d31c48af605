/*
 * ORMLite maps this class to table "day"; each row holds a doctor id and one schedule entry
 * serialized as JSON.
 */
package com.sollavan.bandle.mainpage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored schedule entry: the DayGrid as JSON, under the doctor id in column "dayid".
 */
@DatabaseTable(tableName = "day")
public class DBDay {
	/**
	 * Filled in by ORMLite when the row is inserted; it stays 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "dayid")
	private String dayid;
	@DatabaseField(columnName = "json")
	private String json;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDayid(String dayid) {
		this.dayid = dayid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}

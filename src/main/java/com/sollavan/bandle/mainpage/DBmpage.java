/*
 * ORMLite entity for table mpage_josn that stores a JSON string under an id.
 */
package com.sollavan.bandle.mainpage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mpage_josn")
public class DBmpage {
    @DatabaseField(columnName = "json")
    private String json;
    /**
     * The mpageid field is stored in the column "chatid", which is the primary key.
     */
    @DatabaseField(columnName = "chatid",id=true,unique = true)
    private String mpageid;
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getMpageid() {
		return mpageid;
	}

	public void setMpageid(String mpageid) {
		this.mpageid = mpageid;
	}
}

/*
 * ORMLite entity for the table DBClinicJsonString that holds one JSON string for each clinic id.
 */
package com.sollavan.bandle.mainpage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "DBClinicJsonString")
public class DBClinicJsonString implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * id = true makes clinicId the primary key, so the table has at most one row per clinic id.
     */
    @DatabaseField(columnName = "clinicId", id = true, unique = true)
    private String clinicId;
    @DatabaseField(columnName = "clinicJson")
    private String clinicJson;

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getClinicJson() {
        return clinicJson;
    }

    public void setClinicJson(String clinicJson) {
        this.clinicJson = clinicJson;
    }
}

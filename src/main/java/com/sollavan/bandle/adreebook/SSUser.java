package com.sollavan.bandle.adreebook;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A patient in the doctor's address book, filled by fastjson from the server and stored per
 * (doctorid, userid). The patient's own profile is the nested User, stored serialized in one column.
 */
@DatabaseTable(tableName = "ssuser")
public class SSUser {
	/**
	 * Local row id only; the JSON key "id" is not read into it.
	 */
	@JSONField(name = "noid")
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "doctorid")
	private String doctorid;
	@DatabaseField(columnName = "userid")
	private String userid;
	@DatabaseField(columnName = "noteName")
	private String noteName;
	@DatabaseField(columnName = "remark")
	private String remark;
	@DatabaseField(columnName = "age")
	private String age;
	@DatabaseField(columnName = "user", dataType = DataType.SERIALIZABLE)
	private User user = new User();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The patient's own profile. sex "2" is female.
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String icon;
		private String sex;
		private String country;
		private String province;
		private String city;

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

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}
}

package com.sollavan.bandle.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One conversation in the chat list: the last message of a patient (fromUserid) to the logged-in
 * doctor (clinicId), with the count of messages not yet read.
 */
@DatabaseTable(tableName = "chat_history")
public class ChatHistroy {
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "clinicId")
	private String clinicId;

	@DatabaseField(columnName = "fromUserid")
	private String fromUserid;

	@DatabaseField(columnName = "nickName")
	private String nickName;

	@DatabaseField(columnName = "psName")
	private String psName;// 如果没有改动,就是null

	@DatabaseField(columnName = "icon")
	private String icon;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "content")
	private String content;

	@DatabaseField(columnName = "date")
	private Date date;

	@DatabaseField(columnName = "unread")
	private int unread;

	public void setClinicId(String clinicId) {
		this.clinicId = clinicId;
	}

	public String getFromUserid() {
		return fromUserid;
	}

	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPsName() {
		return psName;
	}

	public void setPsName(String psName) {
		this.psName = psName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}

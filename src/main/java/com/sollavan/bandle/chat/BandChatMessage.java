/*
 * A chat message record that ORMLite persists in the "chat_msg" table and fastjson converts to and
 * from JSON. Some fields have a different JSON key than their column: id is "noid", type is
 * "messageType" and fromUserid is "senderId". The date is written as text in one shared pattern
 * for both the database and JSON. The class has no logic beyond field defaults and plain getters
 * and setters.
 */
package com.sollavan.bandle.chat;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "chat_msg")
public class BandChatMessage {
	@DatabaseField(columnName = "huanjiaoopenurl")
	private String huanjiaoopenurl;

	public String getHuanjiaoopenurl() {
		return huanjiaoopenurl;
	}

	public void setHuanjiaoopenurl(String huanjiaoopenurl) {
		this.huanjiaoopenurl = huanjiaoopenurl;
	}

	@DatabaseField(columnName = "huanjiaotitle")
	private String huanjiaotitle;

	public String getHuanjiaotitle() {
		return huanjiaotitle;
	}

	public void setHuanjiaotitle(String huanjiaotitle) {
		this.huanjiaotitle = huanjiaotitle;
	}

	@DatabaseField(columnName = "huanjiaocent")
	private String huanjiaocent;

	public String getHuanjiaocent() {
		return huanjiaocent;
	}

	public void setHuanjiaocent(String huanjiaocent) {
		this.huanjiaocent = huanjiaocent;
	}

	@DatabaseField(columnName = "huanjiaourl")
	private String huanjiaourl;

	public String getHuanjiaourl() {
		return huanjiaourl;
	}

	public void setHuanjiaourl(String huanjiaourl) {
		this.huanjiaourl = huanjiaourl;
	}

	/**
	 * The getter and setter for huanjiaoid are at the end of the class.
	 */
	@DatabaseField(columnName = "huanjiaoid")
	private String huanjiaoid;

	/**
	 * Messages built in Java start as not sending and succeeded. When a row is loaded, ORMLite
	 * overwrites these defaults with the stored column values.
	 */
	@DatabaseField(columnName = "issending")
	private boolean issending = false;

	public boolean isIssending() {
		return issending;
	}

	public void setIssending(boolean issending) {
		this.issending = issending;
	}

	@DatabaseField(columnName = "issucced")
	private boolean issucced = true;

	public boolean isIssucced() {
		return issucced;
	}

	public void setIssucced(boolean issucced) {
		this.issucced = issucced;
	}

	/**
	 * createTime is a boxed Long, so it can be null in the object and in its column. The int
	 * fields below default to 0 instead.
	 */
	@DatabaseField(columnName = "createTime")
	private Long createTime;
	/**
	 * The database assigns this id on insert, so it stays 0 until the object is created through
	 * the DAO. In JSON it is read and written only under the key "noid".
	 */
	@JSONField(name = "noid")
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * The column is "type", but JSON payloads carry this value as "messageType".
	 */
	@JSONField(name = "messageType")
	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "content")
	private String content;

	/**
	 * Incoming JSON supplies the sender as "senderId", which is stored in the fromUserid column.
	 */
	@JSONField(name = "senderId")
	@DatabaseField(columnName = "fromUserid")
	private String fromUserid;

	@DatabaseField(columnName = "clinicId")
	private String clinicId;

	@DatabaseField(columnName = "isleft")
	private boolean isleft;// 是否是左边的

	@DatabaseField(columnName = "isreadvoice")
	private boolean isreadvoice = false;// 是否播放过语音

	@DatabaseField(columnName = "nickName")
	private String nickName;// 用户昵称

	@DatabaseField(columnName = "icon")
	private String icon;// 头像

	/**
	 * The database and JSON both use a pattern with whole seconds, so any milliseconds in the Date
	 * are lost after a save-and-load or serialize-and-parse round trip.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	@DatabaseField(columnName = "date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	private Date date;

	@DatabaseField(columnName = "showDate")
	private boolean showDate = false;// 是否显示日期

	/**
	 * This is a plain int count that defaults to 0. Per the existing note, only rows used for the
	 * recent-message badge rely on it.
	 */
	@DatabaseField(columnName = "unread")
	private int unread;// 未读(仅限在最近消息的未读消息红点用户)

	@DatabaseField(columnName = "psName")
	private String psName;// 如果没有改动,就是null

	/**
	 * This defaults to 0 for messages that have no audio.
	 */
	@DatabaseField(columnName = "duration")
	private int duration; // 语音音频长度

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getFromUserid() {
		return fromUserid;
	}

	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}

	public String getClinicId() {
		return clinicId;
	}

	public void setClinicId(String clinicId) {
		this.clinicId = clinicId;
	}

	public boolean isIsleft() {
		return isleft;
	}

	public void setIsleft(boolean isleft) {
		this.isleft = isleft;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getPsName() {
		return psName;
	}

	public void setPsName(String psName) {
		this.psName = psName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isIsreadvoice() {
		return isreadvoice;
	}

	public void setIsreadvoice(boolean isreadvoice) {
		this.isreadvoice = isreadvoice;
	}

	public String getHuanjiaoid() {
		return huanjiaoid;
	}

	public void setHuanjiaoid(String huanjiaoid) {
		this.huanjiaoid = huanjiaoid;
	}
}

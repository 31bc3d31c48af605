/*
 * Plain holder for one calendar cell or schedule entry: date and time fields plus three flags that
 * GridvAdapter turns into the entry dot, the today background and the selected background.
 * Identity rests on id alone.
 */
package com.sollavan.bandle.mainpage;

/**
 * One cell of the month grid and, stored as JSON in DBDay, one schedule entry. Two DayGrids are
 * equal when their ids are, so an edited entry replaces its old copy.
 */
public class DayGrid {
	private int id;
	private int year;
	private int month;
	private String day;
	private int hour;
	private int minute;
	private String title;
	private String content;
	private boolean isadd;
	private boolean istoday;
	private boolean isseleced;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIsadd() {
		return isadd;
	}

	public void setIsadd(boolean isadd) {
		this.isadd = isadd;
	}

	public boolean isIstoday() {
		return istoday;
	}

	public void setIstoday(boolean istoday) {
		this.istoday = istoday;
	}

	public boolean isIsseleced() {
		return isseleced;
	}

	public void setIsseleced(boolean isseleced) {
		this.isseleced = isseleced;
	}

	@Override
	public boolean equals(Object o) {
		// Only id is compared, so two objects with different dates or text but the same id are
		// equal. List lookups or removals by equals hit whichever copy has that id.
		return o instanceof DayGrid && ((DayGrid) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returns id itself so hashCode agrees with equals: equal ids give equal hashes.
		return id;
	}
}

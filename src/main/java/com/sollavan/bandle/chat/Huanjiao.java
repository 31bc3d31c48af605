package com.sollavan.bandle.chat;

/**
 * One patient-education article, filled by fastjson from the article lists. In the favourites list
 * fkbID is the id of the favourite entry, used to remove it.
 */
public class Huanjiao {
	private String id;
	private String title;
	private String description;
	private String imageURL;
	private String url;
	private String fkbID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFkbID() {
		return fkbID;
	}

	public void setFkbID(String fkbID) {
		this.fkbID = fkbID;
	}
}

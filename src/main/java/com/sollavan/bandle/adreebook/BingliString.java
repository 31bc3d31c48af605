package com.sollavan.bandle.adreebook;

/**
 * One picture of a medical record section. A picture held by the server has an id and an image
 * url; one added on the phone has no id, a local path and a "file://" image url.
 */
public class BingliString {
	private String id;
	private String image;
	private String path;
	private String title;
	private String descripetion;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescripetion() {
		return descripetion;
	}

	public void setDescripetion(String descripetion) {
		this.descripetion = descripetion;
	}
}

package com.sollavan.bandle.chat;

/**
 * One message template: a title and the text it puts into the chat input.
 */
public class ModelString {
	private String title;
	private String content;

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
}

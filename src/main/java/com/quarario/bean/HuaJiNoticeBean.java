/*
 * Holds one notice's text fields and is Serializable, so it can travel whole inside an Intent or
 * Bundle; id, article_type, hits and original have setters only.
 */
package com.quarario.bean;

import java.io.Serializable;

/**
 * One notice of /article/, handed to HuaJiNoticeActivity as the "msg" extra.
 */
public class HuaJiNoticeBean implements Serializable {

	/**
	 * Serialized copies read back only while this stays 1L, so changing it breaks copies written
	 * before.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	private String article_type;

	private String author;

	private String content;

	private String date_created;

	/**
	 * The hit count is held as a String, not a number.
	 */
	private String hits;

	private String original;

	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate_created() {
		return date_created;
	}

	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}

/*
 * Holds one message and is Serializable, so it can be passed whole between screens; uniqueid and
 * username have setters only.
 */
package com.quarario.bean;

import java.io.Serializable;

/**
 * One message of /message/, handed to MessageDetailActivity as the "msg" extra. The creation
 * date is held as date_createdl.
 */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is a String here, while CustomerBean, Price and ShopCart hold int ids.
	 */
	private String id;

	private String title;

	private String content;

	/**
	 * Kept as text; its getter and setter keep the trailing l in their names.
	 */
	private String date_createdl;

	/**
	 * Boolean fields get an is-prefixed getter, so this one is read through isIs_read.
	 */
	private boolean is_read;

	private String status;

	private String uniqueid;

	private String username;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate_createdl() {
		return date_createdl;
	}

	public void setDate_createdl(String date_createdl) {
		this.date_createdl = date_createdl;
	}

	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUniqueid(String uniqueid) {
		this.uniqueid = uniqueid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}

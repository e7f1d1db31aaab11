/*
 * Holds one complaint's fields; id, user_id and username can be set but not read back through this
 * class.
 */
package com.quarario.bean;

/**
 * One complaint of /complain/.
 */
public class CustomerBean {

	private int id;

	/**
	 * Type and status are plain ints; no values are checked or named here.
	 */
	private int complain_type;

	private String content;

	/**
	 * Creation time is kept as text here, unlike the long times of Advertisement.
	 */
	private String date_created;

	/**
	 * Images are a single String, not a list, so any splitting is left to the reader.
	 */
	private String images;

	private String order_no;

	private int status;

	private long user_id;

	private String username;

	public void setId(int id) {
		this.id = id;
	}

	public int getComplain_type() {
		return complain_type;
	}

	public void setComplain_type(int complain_type) {
		this.complain_type = complain_type;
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

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}

/*
 * Holds one advertisement's fields. start_date, end_date and position have setters but no getters,
 * so other code sees them only through toString.
 */
package com.quarario.bean;

/**
 * One ad of /advertisement/. Times are epoch ms; toString lists every field, so two ads compare
 * equal by text only when all fields match.
 */
public class Advertisement {

	private String name;

	private String image;

	private String linUrl;

	private long date_created;

	private long start_date;

	/**
	 * Nothing ties end_date to start_date; an end before the start is stored as given.
	 */
	private long end_date;

	private String position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLinUrl() {
		return linUrl;
	}

	public void setLinUrl(String linUrl) {
		this.linUrl = linUrl;
	}

	public long getDate_created() {
		return date_created;
	}

	public void setDate_created(long date_created) {
		this.date_created = date_created;
	}

	public void setStart_date(long start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(long end_date) {
		this.end_date = end_date;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	@Override
	public String toString() {
		// Null strings print as null and longs as plain digits, so a fresh instance shows
		// name=null and date_created=0.
		return "Advertisement [name=" + name + ", image=" + image + ", linUrl=" + linUrl
				+ ", date_created=" + date_created + ", start_date=" + start_date
				+ ", end_date=" + end_date + ", position=" + position + "]";
	}

}

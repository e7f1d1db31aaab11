package com.quarario.bean;

/**
 * A served city of /location/full/ (filled by Gson) or of the local city_name table. code is the
 * city's region id; allowed_regions and allowed_regions_name are its district ids and names,
 * joined by ",".
 */
public class LocationName {

	private int id;

	private String name;

	private int code;

	private String allowed_regions;

	private String allowed_regions_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAllowed_regions() {
		return allowed_regions;
	}

	public void setAllowed_regions(String allowed_regions) {
		this.allowed_regions = allowed_regions;
	}

	public String getAllowed_regions_name() {
		return allowed_regions_name;
	}

	public void setAllowed_regions_name(String allowed_regions_name) {
		this.allowed_regions_name = allowed_regions_name;
	}

}

package com.quarario.bean;

/**
 * One row of the region table: a province, city or district.
 */
public class ProvinceCityCounty {

	private int region_id;

	private int parent_id;

	private String region_name;

	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

}

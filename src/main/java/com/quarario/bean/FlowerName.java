package com.quarario.bean;

/**
 * A goods category, filled by Gson from /goods-categories/ (or from the resource arrays).
 */
public class FlowerName {

	private int id;

	private String name;

	private String alias;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
